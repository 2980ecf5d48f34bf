/*
 * Checks the home screen of a shop logged in through ShopSession: what it stores and lists after
 * login, the dashboard count and tiles, the list of shops where this shop is a customer, and the
 * tip sheet. Tests change server state with call and ServerCalls, then log in again so Home reads
 * the new state. Signing up another shop leaves that shop's key in ServerCalls.authKey, so such
 * tests save the key first and restore it before logging in again.
 */
package daldatix.khataforbusiness.acticvity;

import static daldatix.khataforbusiness.ServerCalls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import daldatix.khataforbusiness.AppScreens;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.ServerCalls;
import daldatix.khataforbusiness.ShopSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The home shell's jobs: start-up after login, the dashboard, the tip of the day. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private static final String MOBILE = "9876511111";
    private Activity home;

    @Before
    public void setUp() throws Exception {
        home = ShopSession.logIn(MOBILE, "Lake Stores");
    }

    @After
    public void tearDown() {
        ShopSession.stop();
    }

    /** Logs the same shop in again through the login screen, so that Home starts from the server's state of now. */
    private static Activity logInAgain() throws Exception {
        return ShopSession.logInAs(MOBILE);
    }

    private static String started() {
        // The short class name is relative to the app package, for example
        // ".acticvity.AutoReminderActivity".
        return AppScreens.nextStarted().getComponent().getShortClassName();
    }

    @Test
    public void homeStoresMembershipAndSmsSettingsAndListsCustomers() throws Exception {
        for (String name : new String[]{"Asha", "Bilal"}) {
            // The mobile number embeds the name length: Asha gives 9812340000 and Bilal gives
            // 9812350000, so the two numbers differ.
            call("PUT", "/api/shop/v1/add-customer", null, new JSONObject().put("name", name).put("mobileNo", "98123" + name.length() + "0000"));
        }
        // Both settings change on the server before the re-login, so the preference checks below
        // show whether login copies the server's state.
        call("POST", "/api/shop/v1/update-shop-global-sms-settings?status=false", null, null);
        call("POST", "/api/shop/v1/update-shop-setting?settingtype=4&status=true", null, null);
        // Removing the membership id first proves that the value checked below was written by this
        // login, not left over from setUp.
        ShopSession.prefs().edit().remove("current_membership_id").commit();
        home = logInAgain();
        // The expected id is fetched straight from the server's membership call.
        assertEquals(call("GET", "/api/shop/v1/get-shop-membership", null, null).getJSONObject("data").getString("membershipId"),
                ShopSession.prefs().getString("current_membership_id", null));
        assertFalse(ShopSession.prefs().getBoolean("globalSms", true));
        assertTrue(ShopSession.prefs().getBoolean("shopAllCustomerPrivate", false));
        List<String> shown = AppScreens.texts(home);
        assertTrue(shown.toString(), shown.containsAll(List.of("Asha", "Bilal")));
        home.findViewById(R.id.home_menu_tv).performClick();
        AppScreens.settle(300);
        assertEquals("Lake Stores", ((TextView) home.findViewById(R.id.view_account)).getText().toString());
    }

    @Test
    public void dashboardCountsShopsWhereIAmACustomerAndOpensTiles() throws Exception {
        String key = ServerCalls.authKey;
        for (String[] shop : new String[][]{{"9876522222", "Hill Mart"}, {"9876533333", "River Foods"}}) {
            ServerCalls.signUp(shop[0], shop[1], "secret1");
            // Each of the two new shops adds this shop's mobile as a customer, which makes the
            // dashboard count 2.
            call("PUT", "/api/shop/v1/add-customer", null, new JSONObject().put("name", "Lake Stores").put("mobileNo", MOBILE));
        }
        ServerCalls.authKey = key;
        home = logInAgain();
        home.findViewById(R.id.navigation_dashboard).performClick();
        AppScreens.settle(300);
        assertEquals("2", ((TextView) home.findViewById(R.id.customer_of_count_tv)).getText().toString());
        // tiles and screens are paired by index: clicking tiles[i] must start screens[i].
        int[] tiles = {R.id.goto_customer_list, R.id.goto_debit_credit_details, R.id.goto_transactions, R.id.payment_due_date_card,
                R.id.goto_iam_customer_of, R.id.fab_add_cust_linear};
        String[] screens = {".acticvity.CustomerListActivity", ".acticvity.TotalDebitAndCreditActivity",
                ".acticvity.TransactionsActivityWithThreeLayouts", ".acticvity.ReminderListActivity", ".acticvity.SharedWithMe",
                ".acticvity.AddCustomerActivity"};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(screens[i], started());
        }
    }

    /** The first shop where I am a customer takes the balance that its history hands back; a list that cannot load says so. */
    @Test
    public void shopWhereIAmACustomerShowsItsNewBalanceAndSaysWhenTheListCannotLoad() throws Exception {
        String key = ServerCalls.authKey;
        ServerCalls.signUp("9876522222", "Hill Mart", "secret1");
        // The returned customer id is later sent as uid, and shopKey keeps Hill Mart's key for the
        // debit below.
        String me = ServerCalls.addCustomer("Lake Stores", MOBILE), shopKey = ServerCalls.authKey;
        ServerCalls.authKey = key;
        home = logInAgain();
        SharedWithMe shared = (SharedWithMe) AppScreens.openFrom(home, R.id.navigation_dashboard, R.id.goto_iam_customer_of);
        AppScreens.settle(1000);
        ServerCalls.authKey = shopKey;
        // The debit of 60 is made as Hill Mart after the list has loaded, so the row can only show
        // 60 once it takes the balance from the history screen's result.
        call("PUT", "/api/shop/v1/debit-amount", null, new JSONObject().put("amount", "60").put("uid", me).put("transaction_time", " "));
        RecyclerView list = shared.findViewById(R.id.shared_with_me_list);
        list.getChildAt(0).findViewById(R.id.relative_shared_item).performClick();
        Intent opened = shadowOf(shared).getNextStartedActivityForResult().intent;
        Activity history = AppScreens.launch(opened);
        AppScreens.settle(1000);
        history.onBackPressed();
        // The history screen's result is handed back to the list by hand with receiveResult, using
        // the intent that the row started for a result.
        shadowOf(shared).receiveResult(opened, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        AppScreens.settle(300);
        assertTrue(AppScreens.texts(list.getChildAt(0)).toString(), AppScreens.texts(list.getChildAt(0)).stream().anyMatch(t -> t.contains("60")));
        // With the session stopped, a fresh list launch cannot load: the progress bar must be
        // hidden and the error toast shown.
        ShopSession.stop();
        Activity failed = AppScreens.launch(new Intent(home, SharedWithMe.class));
        AppScreens.settle(1000);
        assertEquals(View.GONE, failed.findViewById(R.id.progrees_bar).getVisibility());
        assertEquals(home.getString(R.string.something_went_wrong_text_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tipOfTheDayShownOnceADayOpensItsScreen() throws Exception {
        List<String> shown = AppScreens.texts(home);
        assertTrue(shown.toString(), shown.containsAll(List.of("Never miss a payment", "Set reminder", "Later")));
        // The sheet's "first button" (showFirstButton, its text) is drawn in the view named tip_second_button_tv.
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_second_button_tv).performClick();
        assertEquals(".acticvity.AutoReminderActivity", started());
        // A second login on the same day must not show the tip again.
        assertFalse(AppScreens.texts(logInAgain()).contains("Never miss a payment"));
    }
}
