/*
 * Runs the app under Robolectric from a fresh login through a language switch and back again. The
 * test picks the second row of the language list and checks Hindi labels on Home, the side drawer,
 * the add-customer title, a customer's ledger, the transactions list, the password dialog and the
 * security settings. It then picks the first row and checks the English Home labels.
 * chooseLanguage is the shared path: it ends by launching the Home that the app starts again, so
 * callers must go on with the returned activity instead of the old one.
 */
package daldatix.khataforbusiness.acticvity;

import static daldatix.khataforbusiness.ServerCalls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import daldatix.khataforbusiness.AppScreens;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.ShopSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Changing the app's language from the profile: the screens opened after it show that language. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LanguageJobsTest {
    @After
    public void tearDown() {
        // Runs after every test so that the session opened by ShopSession.logIn does not carry
        // into the next test.
        ShopSession.stop();
    }

    /** Profile → Change language → the row at position → Confirm; returns the Home that the app opens again. */
    private static Activity chooseLanguage(Activity home, int position) throws Exception {
        home.findViewById(R.id.navigation_notifications).performClick();
        home.findViewById(R.id.change_language_linear).performClick();
        // followNext launches whatever screen the app started last, here the language screen
        // opened from the Profile row.
        Activity language = AppScreens.followNext();
        ListView list = language.findViewById(R.id.langauge_list);
        // The row view comes from getChildAt, so the list must already have laid out more than
        // position rows; the same number is passed as both position and id.
        list.performItemClick(list.getChildAt(position), position, position);
        // Picking a row starts another screen, and the Confirm button is read from that newly
        // followed screen.
        language = AppScreens.followNext();
        language.findViewById(R.id.confirm_language_list_btn).performClick();
        Intent next = AppScreens.nextStarted();
        // The restart intent must carry fromChangeLanguage set to true, otherwise the test fails
        // here before Home is relaunched.
        assertTrue(next.getBooleanExtra("fromChangeLanguage", false));
        return AppScreens.launch(next);
    }

    @Test
    public void changingTheLanguageFromTheProfileShowsHomeAndTheLedgerInIt() throws Exception {
        Activity home = ShopSession.logIn("9876512345", "Gupta Stores");
        // Adds the one customer that later sits at row 0 of the customer list, so the ledger step
        // has a row to open.
        call("PUT", "/api/shop/v1/add-customer", null, new JSONObject().put("name", "Asha").put("mobileNo", "9812300001"));

        // Row 1 is the choice whose labels are the Hindi strings asserted below; row 0 at the end
        // brings back the English ones.
        home = chooseLanguage(home, 1);
        List<String> texts = AppScreens.texts(home);
        assertTrue(texts.toString(), texts.containsAll(List.of("होम", "डैशबोर्ड", "प्रोफ़ाइल", "भाषा बदलें", "नामे और जमा का विवरण")));
        home.findViewById(R.id.navigation_home).performClick();
        home.findViewById(R.id.home_menu_tv).performClick();
        // Gives the drawer time to open before the screenshot and the text read.
        AppScreens.settle(500);
        AppScreens.shoot(home, "home-drawer-hi"); // drawing runs the drawer's slide, as a device's frames do
        texts = AppScreens.texts(home);
        assertTrue(texts.toString(), texts.containsAll(List.of("UPI आईडी जोड़ें", "संपर्क करें", "लॉग आउट")));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        home.findViewById(R.id.fab_add_cust_linear).performClick();
        assertEquals("ग्राहक जोड़ें", ((AppCompatActivity) AppScreens.followNext()).getSupportActionBar().getTitle());

        home.findViewById(R.id.navigation_dashboard).performClick();
        home.findViewById(R.id.goto_customer_list).performClick();
        Activity customers = AppScreens.followNext();
        ListView rows = customers.findViewById(R.id.customer_list_view);
        // Row 0 is the only customer added in this test, so this opens its ledger.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity ledger = AppScreens.followNext();
        texts = AppScreens.texts(ledger);
        assertTrue(texts.toString(), texts.containsAll(List.of("Asha", "बकाया", "जमा", "नामे", "भुगतान माँगें")));

        home.findViewById(R.id.goto_transactions).performClick();
        texts = AppScreens.texts(AppScreens.followNext());
        assertTrue(texts.toString(), texts.containsAll(List.of("सभी", "जमा", "नामे")));
        home.findViewById(R.id.navigation_notifications).performClick();
        home.findViewById(R.id.security_linear).performClick();
        AppScreens.settle(300);
        // The security row opens a password dialog, not a screen, so its texts are read from the
        // latest dialog's window.
        Dialog password = ShadowDialog.getLatestDialog();
        texts = AppScreens.texts(password.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("पासवर्ड", "रद्द करें", "सबमिट करें")));
        // Once the right password is submitted the settings screen is started, and it is followed
        // on the next line.
        ShopSession.submitPassword(ShopSession.PASSWORD);
        texts = AppScreens.texts(AppScreens.followNext());
        assertTrue(texts.toString(), texts.containsAll(List.of("ऑटो लॉग आउट", "लेन-देन हटाने पर पासवर्ड पूछें")));

        home = chooseLanguage(home, 0);
        texts = AppScreens.texts(home);
        assertTrue(texts.toString(), texts.containsAll(List.of("Home", "Dashboard", "Profile", "Change language", "Debit and credit details")));
    }
}
