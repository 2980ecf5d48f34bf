package daldatix.khataforbusiness;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import daldatix.khataforbusiness.acticvity.LoginActivity;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.server.LedgerServer;

import org.robolectric.RuntimeEnvironment;

/**
 * Where a job's test starts: the server stand-in running at khata.server, a shop signed up on it (captcha, OTP) with
 * the free plan, and logged in through the app's own login screen, which stores the session as the app does.
 */
public final class ShopSession {
    public static final String PASSWORD = "secret1";
    private static LedgerServer server;

    private ShopSession() {
    }

    /** Starts the stand-in, signs the mobile up as this shop and logs it in; returns Home as the login screen starts it. */
    public static Activity logIn(String mobile, String shopName) throws Exception {
        server = LedgerServer.start(0);
        System.setProperty("khata.server", "http://127.0.0.1:" + server.port());
        ServerCalls.signUp(mobile, shopName, PASSWORD);
        ServerCalls.call("PUT", "/api/shop/v1/assign-trial-membership-to-shop?mId=1", null, null);
        prefs().edit().putString("language", "en").apply();
        Activity login = AppScreens.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.user_name)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.login_linear).performClick();
        AppScreens.settle(2000);
        return AppScreens.followNext();
    }

    /** Stops the stand-in; for the test's @After. */
    public static void stop() {
        server.stop();
        System.clearProperty("khata.server");
    }

    /** The app's main preferences file. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
    }
}
