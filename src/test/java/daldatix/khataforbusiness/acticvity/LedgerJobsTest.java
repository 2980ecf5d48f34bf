/*
 * Covers ledger work against a server reached by ServerCalls, driving the app's own screens
 * through Robolectric. Each test logs in a distinct shop number with ShopSession and seeds
 * customers with direct server calls. The helpers then walk the UI: tap clicks views and follows
 * the last started screen, row clicks list rows by their text, ledgerOf combines both to open a
 * customer's ledger, and enter types an amount and presses Credit or Debit. Assertions read
 * on-screen texts, toasts, server transaction lists or a downloaded statement. The @After hook
 * stops the session so each test starts from its own login.
 */
package daldatix.khataforbusiness.acticvity;

import static daldatix.khataforbusiness.ServerCalls.addCustomer;
import static daldatix.khataforbusiness.ServerCalls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import daldatix.khataforbusiness.AppScreens;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.ShopSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The ledger jobs as the server stand-in answers them: an entry made today, the Credit and Debit buttons, amount
 * order, the SMS price of the current plan, a staff user's groups.
 */
@RunWith(RobolectricTestRunner.class)
public class LedgerJobsTest {

    /**
     * Stops the ShopSession after every test so the next test's login starts clean.
     */
    @After
    public void stop() {
        ShopSession.stop();
    }

    /** Taps the views in turn on the screen and follows what the app starts last. */
    private static Activity tap(Activity screen, int... ids) throws Exception {
        // Each click is followed by a 300 ms settle so that views created by the previous click
        // exist before the next findViewById. Only the screen started last is returned.
        for (int id : ids) {
            screen.findViewById(id).performClick();
            AppScreens.settle(300);
        }
        return AppScreens.followNext();
    }

    /** Taps the row of the list that shows the text and follows what the app starts. */
    private static Activity row(ListView list, String text) throws Exception {
        // Every row whose texts include the given text is clicked, not only the first one. With no
        // match nothing is clicked, and followNext is still called.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppScreens.texts(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        AppScreens.settle(300);
        return AppScreens.followNext();
    }

    /** Adds a customer on the stand-in, if asked with two entries dated now (150 by the Credit button's call, 40 by Debit's); returns its uid. */
    private static String customer(String name, String mobile, boolean withEntries) throws Exception {
        String uid = addCustomer(name, mobile);
        // Runs twice only when withEntries is true. Pass 0 puts 150 with remark rice to the
        // debit-amount path, and pass 1 puts 40 with remark salt to the credit-amount path, both
        // with a single-space transaction_time.
        for (int i = 0; withEntries && i < 2; i++) {
            call("PUT", i == 0 ? "/api/shop/v1/debit-amount" : "/api/shop/v1/credit-amount", null, new JSONObject()
                    .put("uid", uid).put("amount", i == 0 ? "150" : "40").put("remark", i == 0 ? "rice" : "salt").put("transaction_time", " "));
        }
        return uid;
    }

    /** From Home: the dashboard's Customers tile, then the customer's row. */
    private static Activity ledgerOf(Activity home, String name) throws Exception {
        // The dashboard tab and the Customers tile are tapped in that order, then the row showing
        // the name is opened.
        return row(tap(home, R.id.navigation_dashboard, R.id.goto_customer_list).findViewById(R.id.customer_list_view), name);
    }

    /** Types the amount on the ledger screen and taps the Credit or Debit button. */
    private static void enter(Activity ledger, String amount, int button) {
        ((EditText) ledger.findViewById(R.id.amount_details_edit_text)).setText(amount);
        ledger.findViewById(button).performClick();
        // 1500 ms gives the save round trip and the ledger refresh time to finish before callers
        // read toasts or texts.
        AppScreens.settle(1500);
    }

    private static String shown(Activity screen) {
        // Joins all texts with single spaces, so a phrase spread over adjacent text views, such as
        // "Credit of ₹ 150", can still be matched with contains.
        return String.join(" ", AppScreens.texts(screen));
    }

    private static String day(long offset) {
        // Formats now plus offset milliseconds as dd-MM-yyyy. For example, day(0) is today and
        // day(86_400_000L) is 24 hours later, which is tomorrow's date.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + offset));
    }

    @Test
    public void entryMadeTodayIsSavedAtTodaysDate() throws Exception {
        Activity home = ShopSession.logIn("9876510001", "Day Stores");
        String uid = customer("Asha", "9812345601", false);
        Activity ledger = ledgerOf(home, "Asha");
        enter(ledger, "150", R.id.credit_btn_cust_details); // the date field shows its label
        // optJSONArray gives null when data is absent, and the assertion below checks for that
        // before reading the array.
        JSONArray saved = call("GET", "/api/shop/v1/get-all-customer-transactions?uid=" + uid, null, null).optJSONArray("data");
        // Exactly one transaction must exist, and its time string must begin with today's
        // dd-MM-yyyy date.
        assertTrue(String.valueOf(saved), saved != null && saved.length() == 1 && saved.getJSONObject(0).getString("time").startsWith(day(0)));

        // An empty amount is refused with a toast and nothing is sent.
        enter(ledger, "", R.id.credit_btn_cust_details);
        assertEquals("Enter a valid amount", ShadowToast.getTextOfLatestToast());
        ((TextView) ledger.findViewById(R.id.date_details_edit_text)).setText(day(86_400_000L)); // tomorrow, past the picker's bound
        enter(ledger, "30", R.id.credit_btn_cust_details);
        assertEquals("You cannot enter future date or time", ShadowToast.getTextOfLatestToast());
        // The count is still 1, so neither the empty-amount entry nor the future-dated entry
        // reached the server.
        assertEquals(1, call("GET", "/api/shop/v1/get-all-customer-transactions?uid=" + uid, null, null).getJSONArray("data").length());
    }

    @Test
    public void creditButtonBooksACreditAndDebitButtonADebit() throws Exception {
        Activity home = ShopSession.logIn("9876510002", "Sign Stores");
        customer("Asha", "9812345602", false);
        Activity ledger = ledgerOf(home, "Asha");
        enter(ledger, "150", R.id.credit_btn_cust_details);
        assertTrue(shown(ledger), shown(ledger).contains("Credit of ₹ 150"));
        enter(ledger, "40", R.id.debit_btn_cust_details);
        assertTrue(shown(ledger), shown(ledger).contains("Debit of ₹ 40"));
        // The ledger holds 150 credit and 40 debit, so the balance is 150 − 40 = 110. The label
        // view and the amount view are joined with a space to read "Credit ₹ +110".
        assertEquals("Credit ₹ +110", ((TextView) ledger.findViewById(R.id.user_amount_balance_text)).getText() + " "
                + ((TextView) ledger.findViewById(R.id.user_amount_final)).getText());

        Activity transactions = tap(home, R.id.goto_transactions);
        ((TabLayout) transactions.findViewById(R.id.tab_layout_txn)).getTabAt(1).select();
        AppScreens.settle(1000);
        List<String> credits = AppScreens.texts(transactions.findViewById(R.id.txn_nested_scroll_list_view));
        assertTrue(credits.toString(), credits.contains("₹ 150") && !credits.contains("₹ -40"));
        // The totals screen keeps the sums apart, showing 150 credit and 40 debit rather than
        // their net.
        Activity totals = tap(home, R.id.goto_debit_credit_details);
        assertEquals("₹ 150", ((TextView) totals.findViewById(R.id.credit_tv_dash_borad)).getText().toString());
        assertEquals("₹ 40", ((TextView) totals.findViewById(R.id.debit_tv_dash_borad)).getText().toString());
    }

    @Test
    public void amountHighToLowListsTheLargerAmountFirst() throws Exception {
        Activity home = ShopSession.logIn("9876510003", "Sort Stores");
        // Seeds two entries, 150 (rice) and 40 (salt), so the sort order can be seen.
        customer("Asha", "9812345603", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity ledger = ledgerOf(home, "Asha");
        ledger.findViewById(R.id.download_transaction_menu_img).performClick();
        AppScreens.settle(300);
        // The download icon opens a bottom sheet as a dialog, so its buttons are found through the
        // dialog's decor view.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        sheet.findViewById(R.id.amnt_high_low_chk).performClick();
        sheet.findViewById(R.id.download_report_bs).performClick();
        AppScreens.settle(1500);
        // The started intent wraps the viewer intent in EXTRA_INTENT. That inner intent's data URI
        // must be one java.net.URL can open.
        Intent viewer = AppScreens.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        String statement;
        try (InputStream in = new URL(viewer.getData().toString()).openStream()) {
            // ISO_8859_1 maps every byte to exactly one char, so indexOf works on the raw
            // statement bytes whatever their encoding.
            statement = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        // A positive index shows that rice is present. Rice (150) placed before salt (40) shows
        // the high-to-low order.
        assertTrue(statement, statement.indexOf("rice") > 0 && statement.indexOf("rice") < statement.indexOf("salt"));

        Activity transactions = tap(home, R.id.goto_transactions);
        transactions.findViewById(R.id.sort_transaction_img).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly with the menu item, because the shown menu
        // is not clicked.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.amt_high_to_low));
        AppScreens.settle(1000);
        List<String> rows = AppScreens.texts(transactions.findViewById(R.id.txn_nested_scroll_list_view));
        // Debits are listed as negative, so the check is that "₹ 150" comes before "₹ -40".
        assertTrue(rows.toString(), rows.indexOf("₹ 150") >= 0 && rows.indexOf("₹ 150") < rows.indexOf("₹ -40"));
    }

    @Test
    public void buyOnTheCurrentPlansSmsRowOpensThePurchaseWithThePlansPrice() throws Exception {
        Activity home = ShopSession.logIn("9876510004", "Plan Stores");
        Activity plan = tap(home, R.id.navigation_notifications, R.id.current_plan_relative);
        ListView features = plan.findViewById(R.id.current_plan_expandable);
        // Presses the SMS purchase button in every feature row that shows Buy. The purchase screen
        // started by that press is followed below.
        for (int i = 0; i < features.getChildCount(); i++) {
            if (AppScreens.texts(features.getChildAt(i)).contains("Buy")) {
                features.getChildAt(i).findViewById(R.id.btn_sms_purchase).performClick();
            }
        }
        Activity purchase = AppScreens.followNext();
        // The purchase screen must show the current plan's per-SMS price as the text 0.15.
        assertEquals("0.15", ((TextView) purchase.findViewById(R.id.amount_per_sms_tv)).getText().toString());
    }

    @Test
    public void staffUserOfOneGroupListsOnlyThatGroupsCustomersAndRecordsOnlyWhatTheyMay() throws Exception {
        Activity home = ShopSession.logIn("9876510005", "Group Stores");
        ShopSession.onGoldPlan("9876510005");
        call("PUT", "/api/shop-user/v1/create", null, new JSONObject().put("name", "Ravi").put("mobileNo", "9812300005")
                .put("country_code", "IN").put("password", ShopSession.PASSWORD).put("email", " "));
        // Creates two groups with one new customer each. The group id comes from each create
        // response and is used for the assignment call.
        for (String[] group : new String[][]{{"North", "Asha", "9812345605"}, {"South", "Bina", "9812345606"}}) {
            String id = call("PUT", "/api/shop/user/group/create-group?group_name=" + group[0], null, null).getJSONObject("data").getString("group_id");
            call("PUT", "/api/shop/customer/group/assign-customers-to-group", null, new JSONObject().put("group_id", id)
                    .put("customer_uid", new JSONArray().put(customer(group[1], group[2], false))));
        }
        Activity permissions = row(tap(home, R.id.add_User_Linear).findViewById(R.id.users_listView), "Ravi");
        // Toggles the staff user's credit switch. The last assertion shows that the staff user's
        // credit entry is then refused.
        permissions.findViewById(R.id.creditSwitch).performClick();
        permissions.findViewById(R.id.manage_group_linear).performClick();
        AppScreens.settle(1000);
        Dialog groups = ShadowDialog.getLatestDialog();
        ListView list = groups.findViewById(R.id.group_list_view);
        // Only the North row's assign button is pressed, so the staff user gets that one group.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppScreens.texts(list.getChildAt(i)).contains("North")) {
                list.getChildAt(i).findViewById(R.id.assign_group_btn_item).performClick();
            }
        }
        AppScreens.settle(500);

        // Logs in as the staff number created above.
        Activity staffHome = ShopSession.logInAs("9812300005");
        List<String> customers = AppScreens.texts(tap(staffHome, R.id.navigation_dashboard, R.id.goto_customer_list));
        assertTrue(customers.toString(), customers.contains("Asha"));
        // The customer from the unassigned group must not be listed for the staff user.
        assertFalse(customers.toString(), customers.contains("Bina"));
        Activity ledger = ledgerOf(staffHome, "Asha");
        enter(ledger, "10", R.id.credit_btn_cust_details);
        assertEquals("You do not have the permission for this, please ask the shop owner", ShadowToast.getTextOfLatestToast());
    }
}
