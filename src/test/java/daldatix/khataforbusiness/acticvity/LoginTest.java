/*
 * Tests password login from the launcher flow against a LedgerServer started on a free local port.
 * Before each test the app is pointed at that server, and a shop with a trial membership is signed
 * up through ServerCalls. The tests then submit the number on the start screen, using the
 * StartAndSignUpTest helper, and work the login screen that the app starts. The first test logs in
 * twice and checks the plan name, the stored preferences and the local login counter. The second
 * checks that an empty password and a wrong password both leave the user on the login screen.
 */
package daldatix.khataforbusiness.acticvity;

import static daldatix.khataforbusiness.acticvity.StartAndSignUpTest.numberSubmitted;
import static daldatix.khataforbusiness.acticvity.StartAndSignUpTest.prefs;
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
import daldatix.khataforbusiness.ServerCalls;
import daldatix.khataforbusiness.database.DatabaseHelper;
import daldatix.khataforbusiness.server.LedgerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Password login of a number the server knows, from the launcher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String MOBILE = "9876500002";
    /**
     * Created fresh for each test in startServerWithShop and stopped in stopServer.
     */
    private LedgerServer server;

    @Before
    public void startServerWithShop() throws Exception {
        // Port 0 lets the system pick a free port, and server.port() reports the port actually
        // used. The khata.server property points the app's calls at it until stopServer clears it.
        server = LedgerServer.start(0);
        System.setProperty("khata.server", "http://127.0.0.1:" + server.port());
        // the shop signs up (captcha, OTP) and takes the free plan, through the server's own calls
        ServerCalls.signUp(MOBILE, "Gupta Stores", "secret12");
        // Assigns the trial membership whose plan name the test expects to read back as Free.
        ServerCalls.call("PUT", "/api/shop/v1/assign-trial-membership-to-shop?mId=1", null, null);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("khata.server");
    }

    private static void logIn(Activity login, String password) {
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_linear).performClick();
        // 1500 ms lets the login request and its follow-up work finish before the caller reads the
        // result.
        AppScreens.settle(1500);
    }

    private static int loginCount() {
        try (Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT login_count FROM khata_mobile_entry WHERE MOBILE_NUMBER=?", new String[]{MOBILE})) {
            // Returns 0 when the local table has no row for the number.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    @Test
    public void knownNumberLogsInWithPasswordGetsItsMembershipAndReachesHome() throws Exception {
        // Submits the known number on the start screen, after which the app is expected to start
        // the login screen.
        numberSubmitted(MOBILE);
        Intent loginIntent = AppScreens.nextStarted();
        Intent homeIntent = null;
        // Launches the same login intent twice. The local login_count must read 1 after the first
        // login and 2 after the second, so each login adds one.
        for (int logins = 1; logins <= 2; logins++) {
            Activity login = AppScreens.launch(loginIntent);
            assertTrue(login instanceof LoginActivity);
            assertEquals(MOBILE, ((EditText) login.findViewById(R.id.user_name)).getText().toString());
            logIn(login, "secret12");
            homeIntent = AppScreens.nextStarted();
            assertEquals("Free", homeIntent.getStringExtra("planName"));
            assertEquals(logins, loginCount());
        }
        // The plan and the last login number are stored in the app's preferences, which the
        // prefs() helper reads.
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
        // Neither failure starts a screen, and no authKey is stored.
        assertNull(AppScreens.nextStarted());
        assertNull(prefs().getString("authKey", null));
    }
}
