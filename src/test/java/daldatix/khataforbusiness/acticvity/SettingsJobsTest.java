/*
 * Robolectric tests of the settings area. Each test starts from the home activity that
 * ShopSession.logIn returns, and ShopSession.stop is called after it. One test walks the security
 * entry: a wrong password keeps the dialog open with an error and starts nothing, while the right
 * one opens SettingsActivity, where three switch rows write false into shared preferences and the
 * self-reminder row also toggles a notification channel. The other test checks that the privacy
 * policy item sends a browser view intent and that the terms screen hands its text to a WebView.
 */
package daldatix.khataforbusiness.acticvity;

import static daldatix.khataforbusiness.ShopSession.submitPassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.WebView;

import com.google.android.material.textfield.TextInputLayout;

import daldatix.khataforbusiness.AppScreens;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.ShopSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings jobs (M): security settings behind the password, the privacy policy and terms pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private Activity home;

    @Before
    public void logIn() throws Exception {
        // The session is opened with this mobile and shop name before every test, and home is the
        // activity each test starts clicking from.
        home = ShopSession.logIn("9876533001", "Settings Stores");
    }

    @After
    public void tearDown() {
        ShopSession.stop();
    }

    @Test
    public void securitySettingsOpenOnlyWithThePasswordAndStoreTheirSwitches() throws Exception {
        home.findViewById(R.id.navigation_notifications).performClick();
        AppScreens.settle(500);
        home.findViewById(R.id.security_linear).performClick();
        AppScreens.settle(300);
        Dialog dialog = submitPassword("wrong12");
        assertTrue(dialog.isShowing());
        assertEquals("Wrong password", String.valueOf(((TextInputLayout) dialog.findViewById(R.id.dialog_password_text_input_layout)).getError()));
        // A null from nextStarted shows that the wrong password launched no screen.
        assertEquals(null, AppScreens.nextStarted());
        submitPassword(ShopSession.PASSWORD);
        Activity settings = AppScreens.followNext();
        assertEquals(SettingsActivity.class, settings.getClass());
        // Each switch row is clicked once, and the asserts read with a default of true, so only a
        // written false passes; a key that was never written would fail.
        settings.findViewById(R.id.logout_auto_switch_linear).performClick();
        settings.findViewById(R.id.delete_transaction_switch_linear).performClick();
        settings.findViewById(R.id.self_reminder_linear).performClick();
        assertFalse(ShopSession.prefs().getBoolean("auto_logout", true));
        assertFalse(ShopSession.prefs().getBoolean("deleteTransactionStatus", true));
        assertFalse(ShopSession.prefs().getBoolean("showSelfReminder", true));
        NotificationManager notifications = settings.getSystemService(NotificationManager.class);
        // After the first self-reminder click turns the reminder off, no SelfReminder channel
        // exists; the second click turns it back on and must create the channel with high
        // importance.
        assertNull(notifications.getNotificationChannel("SelfReminder"));
        settings.findViewById(R.id.self_reminder_linear).performClick();
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("SelfReminder").getImportance());
    }

    @Test
    public void privacyPolicyOpensInTheBrowserAndTermsAreFetched() throws Exception {
        home.findViewById(R.id.khata_privacy_policy_web_menu_item).performClick();
        Intent browser = AppScreens.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://ledger-app.example/privacy-policy", browser.getDataString());
        home.findViewById(R.id.terms_menu_item).performClick();
        WebView page = AppScreens.followNext().findViewById(R.id.terms_web_view);
        // The page text is read from the shadow's last loadDataWithBaseURL call, so the check is
        // on the HTML handed to the WebView.
        String shown = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("Terms and conditions") && shown.contains("responsible for the entries"));
    }
}
