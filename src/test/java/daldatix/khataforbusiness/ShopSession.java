package daldatix.khataforbusiness;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import daldatix.khataforbusiness.acticvity.LoginActivity;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.server.LedgerServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Map;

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
        return logInAs(mobile);
    }

    /** Logs the mobile (the shop's owner or a staff user) in through the app's login screen; returns Home as it starts it. */
    public static Activity logInAs(String mobile) throws Exception {
        Activity login = AppScreens.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.user_name)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.login_linear).performClick();
        AppScreens.settle(2000);
        return AppScreens.followNext();
    }

    /** Types the password into the open password dialog and submits it; returns the dialog. */
    public static Dialog submitPassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password_confirm_edit_text)).setText(password);
        dialog.findViewById(R.id.submit_password_tv).performClick();
        AppScreens.settle(1500);
        return dialog;
    }

    /** Stops the stand-in; for the test's @After. */
    public static void stop() {
        server.stop();
        System.clearProperty("khata.server");
    }

    /** The stand-in's books of the shop that the mobile signed up as, for the state that only test code may set. */
    public static Object shopOf(String mobile) throws Exception {
        return field(((Map<?, ?>) field(field(server, null, "accounts"), null, "byMobile")).get(mobile), null, "shop");
    }

    /** Puts the mobile's shop on the Gold plan (customer groups, staff users) in the stand-in's books, as only test code
     *  may: its gateway takes no payment. */
    public static void onGoldPlan(String mobile) throws Exception {
        Object shop = shopOf(mobile);
        Method assign = Class.forName(LedgerServer.class.getPackage().getName() + ".Membership")
                .getDeclaredMethod("assign", shop.getClass(), JSONObject.class);
        assign.setAccessible(true);
        try (InputStream plans = LedgerServer.class.getResourceAsStream("/data/memberships.json")) {
            assign.invoke(null, shop, new JSONArray(new String(plans.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject(2));
        }
    }

    /** A field read by reflection: of's own, or with of null the static one of type. */
    public static Object field(Object of, Class<?> type, String name) throws Exception {
        Field field = (type == null ? of.getClass() : type).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    /** The app's main preferences file. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
    }
}
