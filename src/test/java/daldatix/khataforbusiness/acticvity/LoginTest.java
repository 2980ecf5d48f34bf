package daldatix.khataforbusiness.acticvity;

import static daldatix.khataforbusiness.acticvity.StartAndSignUpTest.numberSubmitted;
import static daldatix.khataforbusiness.acticvity.StartAndSignUpTest.prefs;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import daldatix.khataforbusiness.AppScreens;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.database.DatabaseHelper;
import daldatix.khataforbusiness.server.LedgerServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Password login of a number the server knows, from the launcher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String MOBILE = "9876500002";
    private LedgerServer server;

    @Before
    public void startServerWithShop() throws Exception {
        server = LedgerServer.start(0);
        System.setProperty("khata.server", "http://127.0.0.1:" + server.port());
        // the shop signs up (captcha, OTP) and takes the free plan, through the server's own calls
        String validate = "/api/shop/v1/frtgfdvsweerMNOPQRSTUVWXYZabcdefghGFTRsqmklistuvwxyzthgrDRFGTSCVBBXXX?mobileNo=" + MOBILE;
        call("GET", validate + "&sendOTP=false&captcha=", null, null, null);
        String token = call("GET", validate + "&sendOTP=true&captcha=" + sms(8), null, null, null).getJSONObject("data").getString("token");
        token = call("POST", "/api/shop/v1/verify-mobile/verify-otp?token=" + token + "&otp=" + sms(4), null, null, null)
                .getJSONObject("data").getString("token");
        String key = call("PUT", "/api/shop/v1/v2/signup-shop", "token", token, new JSONObject().put("shopName", "Gupta Stores")
                .put("phone", MOBILE).put("password", "secret12")).getJSONObject("data").getString("authKey");
        call("PUT", "/api/shop/v1/assign-trial-membership-to-shop?mId=1", "authKey", key, null);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("khata.server");
    }

    private static String sms(int skip) {
        return LedgerServer.lastSms(MOBILE).substring(skip);
    }

    private static JSONObject call(String method, String path, String header, String value, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("khata.server") + path).openConnection();
        c.setRequestMethod(method);
        if (header != null) {
            c.setRequestProperty(header, value);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes(UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), UTF_8));
        }
    }

    private static void logIn(Activity login, String password) {
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_linear).performClick();
        AppScreens.settle(1500);
    }

    private static int loginCount() {
        try (Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT login_count FROM khata_mobile_entry WHERE MOBILE_NUMBER=?", new String[]{MOBILE})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    @Test
    public void knownNumberLogsInWithPasswordGetsItsMembershipAndReachesHome() throws Exception {
        numberSubmitted(MOBILE);
        Intent loginIntent = AppScreens.nextStarted();
        Intent homeIntent = null;
        for (int logins = 1; logins <= 2; logins++) {
            Activity login = AppScreens.launch(loginIntent);
            assertTrue(login instanceof LoginActivity);
            assertEquals(MOBILE, ((EditText) login.findViewById(R.id.user_name)).getText().toString());
            logIn(login, "secret12");
            homeIntent = AppScreens.nextStarted();
            assertEquals("Free", homeIntent.getStringExtra("planName"));
            assertEquals(logins, loginCount());
        }
        assertEquals("Free", prefs().getString("plan", null));
        assertEquals(MOBILE, prefs().getString("lastLoginMobNumber", null));
        Activity home = AppScreens.launch(homeIntent);
        assertTrue(home instanceof HomeActivity);
        assertTrue(AppScreens.texts(home).contains("Gupta Stores"));
    }

    @Test
    public void emptyOrWrongPasswordKeepsTheUserOnLogin() throws Exception {
        numberSubmitted(MOBILE);
        Activity login = AppScreens.followNext();
        logIn(login, "");
        assertEquals(login.getString(R.string.enter_passowrd),
                ((TextInputLayout) login.findViewById(R.id.password_text_input_layout)).getError());
        logIn(login, "wrong-password");
        assertEquals("Invalid mobile number or password", ShadowToast.getTextOfLatestToast());
        assertNull(AppScreens.nextStarted());
        assertNull(prefs().getString("authKey", null));
    }
}
