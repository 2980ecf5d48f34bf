/*
 * Checks how the app ends or refuses a session: logout from the home drawer, auto-logout when the
 * splash screen starts, an auth key replaced by one the server does not know, and a Google sign-in
 * answered with a failure. Each test runs against a LedgerServer started on a free port, whose
 * address reaches the app through the khata.server system property, and starts from the account
 * that PasswordTest.signUp creates. Outcomes are read from preferences, toasts and the short class
 * name of the next started activity.
 */
package daldatix.khataforbusiness.acticvity;

import static daldatix.khataforbusiness.acticvity.PasswordTest.logIn;
import static daldatix.khataforbusiness.acticvity.PasswordTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import daldatix.khataforbusiness.AppScreens;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.server.LedgerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The session jobs: logout, auto-logout at launch, a stale auth key, Google sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    LedgerServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is then read back through port() to
        // build the server address.
        server = LedgerServer.start(0);
        System.setProperty("khata.server", "http://127.0.0.1:" + server.port());
        PasswordTest.signUp();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property keeps later tests from sending requests to this stopped server.
        System.clearProperty("khata.server");
    }

    private static String next() {
        Intent started = AppScreens.nextStarted();
        // The short class name is relative to the app package, for example
        // .acticvity.LoginActivity, and null means no activity was started.
        return started == null ? null : started.getComponent().getShortClassName();
    }

    @Test
    public void logoutFromTheDrawer() throws Exception {
        logIn("secret1");
        Activity home = AppScreens.followNext();
        home.findViewById(R.id.logout_menu_item).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppScreens.settle(100);
        assertEquals(".acticvity.LoginActivity", next());
        assertNull(prefs().getString("authKey", null));
        // Logout removes the auth key and the has_user_password flag, not just the screen state.
        assertFalse(prefs().contains("has_user_password"));

        PackageInfo trueCaller = new PackageInfo();
        trueCaller.packageName = "com.truecaller";
        // With the com.truecaller package installed, the same logout leads to mobile verification
        // instead of the login screen.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(trueCaller);
        logIn("secret1");
        home = AppScreens.followNext();
        home.findViewById(R.id.logout_menu_item).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppScreens.settle(100);
        assertEquals(".acticvity.MobileNumberVerifyFirstStep", next());
    }

    @Test
    public void autoLogoutAtLaunch() throws Exception {
        logIn("secret1");
        prefs().edit().putBoolean("auto_logout", true).commit();
        // This drains the intent started by the login, so the next check sees only what the splash
        // screen starts.
        AppScreens.nextStarted();
        AppScreens.launch(new Intent(RuntimeEnvironment.getApplication(), SplashLogoActivity.class));
        assertNull(prefs().getString("authKey", null));
        assertEquals(".acticvity.MobileNumberVerifyFirstStep", next());
    }

    /** The app's requests for https://app.shopledger.example reach the stand-in, which reads the auth-key header. */
    @Test
    public void staleAuthKeySendsBackToMobileVerification() throws Exception {
        logIn("secret1");
        AppScreens.followNext();
        assertNotNull(prefs().getString("authKey", null));
        // Before the key is altered, a valid key does not send the app to mobile verification.
        assertNotEquals(".acticvity.MobileNumberVerifyFirstStep", next());

        // Overwriting the key with a different value makes the next home launch carry a key that
        // the server did not issue.
        prefs().edit().putString("authKey", "0123456789abcdef").commit();
        AppScreens.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        assertNull(prefs().getString("authKey", null));
        assertEquals(".acticvity.MobileNumberVerifyFirstStep", next());
    }

    @Test
    public void googleSignInIsRefused() throws Exception {
        Activity signIn = AppScreens.launch(new Intent(RuntimeEnvironment.getApplication(), SignInWithGmail.class));
        ((ViewGroup) signIn.findViewById(R.id.googleSignInBtn)).getChildAt(0).performClick();
        Intent google = shadowOf(signIn).getNextStartedActivityForResult().intent;
        assertEquals(SignInHubActivity.class.getName(), google.getComponent().getClassName());
        // The result handed back carries a signed-in account built from a test address, with
        // Activity.RESULT_OK.
        Intent account = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(new Account("shop@example.com", "com.google")));
        shadowOf(signIn).receiveResult(google, Activity.RESULT_OK, account);
        AppScreens.settle(500);
        assertEquals("Authentication Failed.", ShadowToast.getTextOfLatestToast());
        // Despite the OK result, the app shows the failure toast and stores no gmailSignIn entry.
        assertFalse(prefs().contains("gmailSignIn"));
    }
}
