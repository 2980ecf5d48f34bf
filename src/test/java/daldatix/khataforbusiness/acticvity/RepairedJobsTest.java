/*
 * Runs whole jobs through the app's screens under Robolectric: editing a customer, entry remarks,
 * the PDF report, plan prices, recurring entries, groups, UPI sharing, button labels, the widget,
 * launcher shortcuts and the payment-due notification. Where there is data, results are checked
 * against what the server returns through `call`. Most tests begin with `logInWithCustomer`, which
 * logs in and books one credit and one debit for a customer dated yesterday; screens are reached
 * through `ledger` or `AppScreens`. `uid` is static and rewritten by each `logInWithCustomer`
 * call, so only tests that call it should read it. Every test ends with `ShopSession.stop()`.
 */
package daldatix.khataforbusiness.acticvity;

import static daldatix.khataforbusiness.ServerCalls.addCustomer;
import static daldatix.khataforbusiness.ServerCalls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import daldatix.khataforbusiness.AppScreens;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.ShopSession;
import daldatix.khataforbusiness.services.PaymentDueNotificationService;
import daldatix.khataforbusiness.services.UpdateWidgetService;
import daldatix.khataforbusiness.utility.ViewConstant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Jobs run from login through the app's own screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RepairedJobsTest {
    /**
     * Login mobile for every test; `onGoldPlan` is given the same number to upgrade the logged-in
     * shop.
     */
    private static final String MOBILE = "9876500110";
    /**
     * Set by `logInWithCustomer`; the recurring-entry test reads it to name the customer in its
     * schedules.
     */
    private static String uid;

    @After
    public void tearDown() {
        ShopSession.stop();
    }

    /** Logs in with one customer on the server, who has an entry of each kind booked yesterday; returns Home. */
    private static Activity logInWithCustomer() throws Exception {
        Activity home = ShopSession.logIn(MOBILE, "Corner Shop");
        uid = addCustomer("Ravi Kumar", "9812300001");
        // Yesterday is now minus 86,400,000 ms (24 hours), formatted as dd-MM-yyyy HH:mm:ss with
        // Locale.ENGLISH rather than the default locale.
        String yesterday = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - 86400000L));
        // Each pair gives the endpoint prefix and the amount: 150 goes to credit-amount and 125 to
        // debit-amount, both with an empty remark.
        for (String[] entry : new String[][]{{"credit", "150"}, {"debit", "125"}}) {
            call("PUT", "/api/shop/v1/" + entry[0] + "-amount", null, new JSONObject().put("uid", uid).put("amount", entry[1])
                    .put("remark", "").put("transaction_time", yesterday));
        }
        return home;
    }

    /** Dashboard "Customers", then the customer's row: the ledger screen as the list opens it. */
    private static Activity ledger(Activity home) throws Exception {
        // Takes the first row of the customer list, which is the logged-in test's single customer.
        home.findViewById(R.id.goto_customer_list).performClick();
        ListView rows = AppScreens.followNext().findViewById(R.id.customer_list_view);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        return AppScreens.followNext();
    }

    /**
     * Reads page 1 of the customers, 20 per page, and returns the first one; the tests that call
     * this have added one customer.
     */
    private static JSONObject customer() throws Exception {
        return call("GET", "/api/shop/v1/get-all-customers?pageNo=1&sizeLimit=20&order=1&relation_state=1", null, null)
                .getJSONArray("data").getJSONObject(0);
    }

    /** Customer details edited (PATCH): a one-letter name is refused; the edited details reach the server and the ledger screen. */
    @Test
    public void editCustomerDetails() throws Exception {
        Activity ledger = ledger(logInWithCustomer());
        // Tapping the toolbar name starts the edit screen. It is launched by hand from the started
        // intent, so its result can later be fed back to the ledger.
        ledger.findViewById(R.id.customer_name_toolbar_tv).performClick();
        Intent editing = AppScreens.nextStarted();
        Activity edit = AppScreens.launch(editing);
        ((EditText) edit.findViewById(R.id.customer_name_edt)).setText("R");
        edit.findViewById(R.id.submit_customer_details_btn).performClick();
        AppScreens.settle(500);
        assertEquals("Ravi Kumar", customer().getString("name"));
        ((EditText) edit.findViewById(R.id.customer_name_edt)).setText("Ravi Traders");
        ((EditText) edit.findViewById(R.id.mobile_Number_edt)).setText("9812300002");
        ((EditText) edit.findViewById(R.id.address_cutomer_edit_area)).setText("Main Road 4");
        ((EditText) edit.findViewById(R.id.email_address_cutomer_edit)).setText("ravi@example.com");
        edit.findViewById(R.id.submit_customer_details_btn).performClick();
        AppScreens.settle(1500);
        JSONObject saved = customer();
        // The four edited fields are joined with | so that one assertion shows every mismatch at
        // once.
        assertEquals("Ravi Traders|9812300002|Main Road 4|ravi@example.com",
                saved.getString("name") + "|" + saved.getString("mobileNo") + "|" + saved.getString("address") + "|" + saved.getString("email"));
        // Passes the edit screen's result code and intent back to the ledger as the system would;
        // this is what makes the ledger show the new details.
        shadowOf(ledger).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        List<String> shown = AppScreens.texts(ledger);
        assertTrue(shown.toString(), shown.contains("Ravi Traders") && shown.toString().contains("9812300002"));
    }

    /** An entry's remark (PATCH): a remark added to an entry later is stored and shown on the entry's screen. */
    @Test
    public void addRemarkLater() throws Exception {
        Activity ledger = ledger(logInWithCustomer());
        ListView entries = ledger.findViewById(R.id.list_view_customer_transactions);
        // The first entry row opens its entry screen, whose intent carries the txnId used
        // afterwards to read the entry from the server.
        entries.performItemClick(entries.getChildAt(0), 0, 0);
        Activity entry = AppScreens.followNext();
        entry.findViewById(R.id.add_remark_linear).performClick();
        AppScreens.settle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.remark_edit_tv)).setText("paid by cheque");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppScreens.settle(1500);
        String txn = entry.getIntent().getStringExtra("txnId");
        assertEquals("paid by cheque", call("GET", "/api/shop/transaction/get/" + txn, null, null).getJSONObject("data").getString("remark"));
        assertTrue(AppScreens.texts(entry).contains("paid by cheque"));
    }

    /** The legacy report screen downloads the PDF that the server makes and says so. */
    @Test
    public void legacyReportDownloadsTheServersPdf() throws Exception {
        Activity home = logInWithCustomer();
        Activity report = AppScreens.launch(new Intent(home, DownloadPdfActivity.class));
        report.findViewById(R.id.download_pdf).performClick();
        // 3000 ms lets the server's PDF arrive and be written to storage.
        AppScreens.settle(3000);
        assertEquals("Download PDf successfully", ShadowToast.getTextOfLatestToast());
        boolean downloaded = false;
        // Any file in PDF DOWNLOAD that starts with %PDF passes. ISO-8859-1 maps each byte to one
        // char, so the signature compares as text. listFiles gives null if the folder is missing,
        // and the loop then throws.
        for (File pdf : new File(Environment.getExternalStorageDirectory(), "PDF DOWNLOAD").listFiles()) {
            downloaded |= new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF");
        }
        assertTrue(downloaded);
    }

    /** A 1-month plan's "Buy now" opens its price on "1 Month", at the server's 1-month price. */
    @Test
    public void planPriceOpensOnItsOwnPeriod() throws Exception {
        Activity home = ShopSession.logIn(MOBILE, "Corner Shop");
        ((ViewPager) home.findViewById(R.id.viewpager_home)).setCurrentItem(2);
        AppScreens.settle(500);
        home.findViewById(R.id.membership_linear).performClick();
        ViewGroup plans = AppScreens.followNext().findViewById(R.id.membership_expandable_list);
        // Taps Buy now on the row whose package name reads Silver; rows without a name view are
        // skipped.
        for (int i = 0; i < plans.getChildCount(); i++) {
            TextView name = plans.getChildAt(i).findViewById(R.id.packge_name);
            if (name != null && name.getText().toString().equals("Silver")) {
                plans.getChildAt(i).findViewById(R.id.buy_btn).performClick();
            }
        }
        Activity price = AppScreens.followNext();
        assertEquals("1 Month", ((Spinner) price.findViewById(R.id.monthSpinner)).getSelectedItem());
        // Asks the server for the 1-month price of plan uid 2 (period_type 1, period 1). The
        // screen must show that final price between the rupee sign and " /-".
        String oneMonth = call("POST", "/api/shop/v1/get-Membership-Price", null, new JSONObject().put("uid", "2").put("period_type", 1).put("period", "1"))
                .getJSONObject("data").getJSONObject("pricing").getString("final_price");
        assertEquals(ViewConstant.INDIAN_RUPEE + oneMonth + " /-", ((TextView) price.findViewById(R.id.total_amount_tv)).getText().toString());
    }

    /** Deleting one of three recurring entries leaves each of the other two once. */
    @Test
    public void deletingARecurringEntryLeavesTheOthersOnce() throws Exception {
        Activity home = logInWithCustomer();
        for (String remark : new String[]{"rent", "milk", "bread"}) {
            // Three schedules for the one customer that differ only by remark, all with amount
            // 100, from 1-1-2030 to 1-1-2031, so deleting one must leave exactly two.
            call("PUT", "/api/shop/recurring-transaction-scheduler/create", null, new JSONObject().put("cust_unique_ids", new JSONArray().put(uid))
                    .put("start_date", "1-1-2030").put("end_date", "1-1-2031").put("recurring_period_count", 1).put("recurring_period", 0)
                    .put("remark", remark).put("transaction_amount", 100).put("transaction_type", 1));
        }
        ((ViewPager) home.findViewById(R.id.viewpager_home)).setCurrentItem(2);
        AppScreens.settle(500);
        home.findViewById(R.id.recurring_linear).performClick();
        Activity recurring = AppScreens.followNext();
        ListView rows = recurring.findViewById(R.id.recurring_list_view);
        rows.getChildAt(0).findViewById(R.id.delete_referral_img).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppScreens.settle(1500);
        // The list adapter is checked as well as the server, so a list that is left stale or shows
        // duplicates fails.
        assertEquals(2, call("GET", "/api/shop/recurring-transaction-scheduler/get?pageNo=1&sizeLimit=10", null, null).getJSONArray("data").length());
        assertEquals(2, rows.getCount());
    }

    /** Deleting one of three groups leaves each of the other two once. */
    @Test
    public void deletingAGroupLeavesTheOthersOnce() throws Exception {
        Activity home = logInWithCustomer();
        // Puts the shop on the Gold plan before any group work.
        ShopSession.onGoldPlan(MOBILE);
        for (String group : new String[]{"North", "South", "East"}) {
            call("PUT", "/api/shop/user/group/create-group?group_name=" + group, null, null);
        }
        home.findViewById(R.id.add_group_linear).performClick();
        Activity groups = AppScreens.followNext();
        ListView rows = groups.findViewById(R.id.groups_list_view);
        // The row's assign_group_btn_item is the control that deletes the group, confirmed with
        // the positive button.
        rows.getChildAt(0).findViewById(R.id.assign_group_btn_item).performClick();
        AppScreens.settle(100);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppScreens.settle(1500);
        assertEquals(2, call("GET", "/api/shop/customer/group/get-all-shop-groups-with-customer-count?pageNo=1&sizeLimit=10", null, null)
                .getJSONArray("data").length());
        assertEquals(2, rows.getCount());
    }

    /** Three customers picked for a group show in it at once (Retrofit's answer); removing one leaves the other two once; Back closes the picker, not the group. */
    @Test
    public void customersAddedToAGroupShowAtOnceRemovingOneLeavesTheOthersAndBackClosesThePicker() throws Exception {
        Activity home = logInWithCustomer();
        ShopSession.onGoldPlan(MOBILE);
        for (int i = 2; i <= 3; i++) {
            // Adds Customer 2 and Customer 3 with numbers 9812300002 and 9812300003, so the picker
            // lists three customers together with Ravi Kumar.
            call("PUT", "/api/shop/v1/add-customer", null, new JSONObject().put("name", "Customer " + i).put("mobileNo", "981230000" + i));
        }
        // With only this group on the server, it is the first row, and the later query reads it as
        // group_id=1.
        call("PUT", "/api/shop/user/group/create-group?group_name=North", null, null);
        home.findViewById(R.id.add_group_linear).performClick();
        ListView groups = AppScreens.followNext().findViewById(R.id.groups_list_view);
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        Activity group = AppScreens.followNext();
        shadowOf(group).clickMenuItem(R.id.add_cust_in_group);
        AppScreens.settle(1500);
        ListView picks = group.findViewById(R.id.listView_customer);
        // Ticks the first three picker rows, then submits them; the group list must show 3 at
        // once, without reopening.
        for (int i = 0; i < 3; i++) {
            picks.performItemClick(picks.getChildAt(i), i, i);
        }
        group.findViewById(R.id.add_customer_uid_group_linear).performClick();
        AppScreens.settle(1500);
        ListView rows = group.findViewById(R.id.group_customer_lv);
        assertEquals(3, rows.getCount());

        // Calls the long-click listener directly to raise the row's popup, then picks
        // remove_customer from it.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.remove_customer));
        AppScreens.settle(1500);
        assertEquals(2, call("GET", "/api/shop/customer/group/get-all-shop-customer-in-group?group_id=1&pageNo=1&sizeLimit=10", null, null)
                .getJSONArray("data").length());
        assertEquals(2, rows.getCount());

        // Reopens the picker. Back must close only the picker, leaving the group screen running
        // and its add item visible again.
        shadowOf(group).clickMenuItem(R.id.add_cust_in_group);
        AppScreens.settle(500);
        group.onBackPressed();
        AppScreens.settle(300);
        assertFalse(group.isFinishing());
        assertTrue(shadowOf(group).getOptionsMenu().findItem(R.id.add_cust_in_group).isVisible());
    }

    /** The UPI payment request goes to WhatsApp with the QR code's image and the request text. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void upiRequestSharesTheQrImageWithItsText() throws Exception {
        logInWithCustomer();
        ShopSession.onGoldPlan(MOBILE);
        // Installs a bare com.whatsapp package so the app finds WhatsApp installed when it shares.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        // Home, opened again, reads the new plan.
        Activity home = AppScreens.launch(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        home.findViewById(R.id.add_upi_ids_details).performClick();
        AppScreens.settle(100);
        // The UPI dialog is a platform AlertDialog; the id is saved with the QR code checkbox
        // ticked.
        android.app.AlertDialog upi = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) upi.findViewById(R.id.upi_edit_tv)).setText("cornershop@upi");
        ((CheckBox) upi.findViewById(R.id.qrcode_status)).setChecked(true);
        upi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity ledger = ledger(home);
        ledger.findViewById(R.id.upi_whatsapp_icon_ids).performClick();
        AppScreens.settle(1500);
        Intent share = AppScreens.nextStarted();
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("upi://pay?pa=cornershop@upi"));
        assertEquals("qr_code.png", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        File qr = new File(ledger.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "qr_code.png");
        // Bytes 1 to 3 of any PNG file read "PNG". Native graphics mode is set on the test so the
        // bitmap is encoded by real graphics code.
        assertEquals("PNG", new String(Files.readAllBytes(qr.toPath()), StandardCharsets.ISO_8859_1).substring(1, 4));
    }

    /** Yes on the buttons' confirmation; then the Credit and Debit buttons' labels on the ledger, from the Home that it opens. */
    private static String confirmAndReadLedgerButtons() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the confirmation starts Home again, taken with followNext, and the ledger is
        // opened from that new Home so it reads the saved labels.
        AppScreens.settle(100);
        Activity ledger = ledger(AppScreens.followNext());
        // The credit button's label comes first, then the debit button's, joined by |.
        return ((TextView) ledger.findViewById(R.id.credit_btn_cust_details)).getText() + "|"
                + ((TextView) ledger.findViewById(R.id.debit_btn_cust_details)).getText();
    }

    /** "Push/Pull" answered No keeps no pair; after "Given/Taken" the app goes home, and the ledger's Credit and Debit buttons read Taken and Given. */
    @Test
    public void customisedButtonLabelsShowOnTheLedger() throws Exception {
        Activity home = logInWithCustomer();
        Activity buttons = AppScreens.launch(new Intent(home, CustomizeButtonsActivity.class));
        // push_pulls raises a confirmation; answering No must leave leftButton unset in the prefs.
        buttons.findViewById(R.id.push_pulls).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppScreens.settle(100);
        assertNull(ShopSession.prefs().getString("leftButton", null));
        // give_taken asks again; once confirmed, Taken shows on the credit button and Given on the
        // debit button.
        buttons.findViewById(R.id.give_taken).performClick();
        assertEquals("Taken|Given", confirmAndReadLedgerButtons());
    }

    /** Two typed labels, saved and confirmed, go home and read on the ledger's Credit and Debit buttons. */
    @Test
    public void typedButtonLabelsAreSavedAndShowOnTheLedger() throws Exception {
        Activity home = logInWithCustomer();
        Activity buttons = AppScreens.launch(new Intent(home, CustomizeButtonsActivity.class));
        ((EditText) buttons.findViewById(R.id.editTv1)).setText("Udhaar");
        ((EditText) buttons.findViewById(R.id.editTv2)).setText("Jama");
        buttons.findViewById(R.id.submitButton).performClick();
        assertEquals("Jama|Udhaar", confirmAndReadLedgerButtons());
    }

    /** The home-screen widget shows the shop's total credit and debit as the server counts them after two entries. */
    @Test
    public void widgetShowsTheShopsTotals() throws Exception {
        Context app = logInWithCustomer().getApplication();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // The system's part: the launcher places the widget, asks it to update and runs the service that it starts.
        int widget = shadowOf(widgets).createWidget(NewAppWidget.class, R.layout.new_app_widget);
        // Sends the update broadcast to the widget provider for the new widget id, which starts
        // the update service.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, NewAppWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widget}));
        AppScreens.settle(100);
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        // The last started service intent is taken as the update service's, and the service is
        // built and handled by hand with it.
        Robolectric.buildIntentService(UpdateWidgetService.class, started.get(started.size() - 1)).create().handleIntent();
        AppScreens.settle(1500);
        JSONObject totals = call("GET", "/api/shop/v1/get-customer-credit-debit-count?todayCount=false", null, null).getJSONObject("data");
        // The server's all-time totals must both be nonzero after the two entries; the widget must
        // show each as the rupee sign, a space and the integer.
        assertTrue(totals.toString(), totals.getInt("totalCredited") != 0 && totals.getInt("totalDebited") != 0);
        View shown = shadowOf(widgets).getViewFor(widget);
        assertEquals(ViewConstant.INDIAN_RUPEE + " " + totals.getInt("totalCredited") + "|" + ViewConstant.INDIAN_RUPEE + " " + totals.getInt("totalDebited"),
                ((TextView) shown.findViewById(R.id.credit_amount_widget_tv)).getText() + "|" + ((TextView) shown.findViewById(R.id.debit_amount_widget_tv)).getText());
    }

    /** The launcher's two shortcuts open the reminders and the transactions as shortcuts, whose back leads home. */
    @Test
    public void shortcutsOpenTheirScreens() throws Exception {
        Activity home = ShopSession.logIn(MOBILE, "Corner Shop");
        // Finds the shortcuts XML named by SplashLogoActivity's android.app.shortcuts meta-data.
        ActivityInfo launcher = home.getPackageManager().getActivityInfo(new ComponentName(home, SplashLogoActivity.class), PackageManager.GET_META_DATA);
        XmlResourceParser shortcuts = home.getResources().getXml(launcher.metaData.getInt("android.app.shortcuts"));
        List<String> opened = new ArrayList<>();
        // Each intent tag is parsed into an Intent and launched, and Back on that screen must
        // start HomeActivity; the pairs are recorded in XML order.
        for (int event = shortcuts.next(); event != XmlPullParser.END_DOCUMENT; event = shortcuts.next()) {
            if (event == XmlPullParser.START_TAG && shortcuts.getName().equals("intent")) {
                Activity screen = AppScreens.launch(Intent.parseIntent(home.getResources(), shortcuts, shortcuts));
                screen.onBackPressed();
                opened.add(screen.getClass().getSimpleName() + " > " + AppScreens.nextStarted().getComponent().getShortClassName());
            }
        }
        assertEquals(List.of("ReminderListActivity > .acticvity.HomeActivity", "TransactionsActivityWithThreeLayouts > .acticvity.HomeActivity"), opened);
    }

    /** The payment-due broadcast posts its notification, whose tap (immutable, as Android 12 requires) opens the credit and debit totals. */
    @Test
    public void paymentDueNotificationIsPosted() throws Exception {
        Activity home = ShopSession.logIn(MOBILE, "Corner Shop");
        // Sent as an explicit broadcast to PaymentDueNotificationService, and exactly one
        // notification must be posted.
        home.sendBroadcast(new Intent(home, PaymentDueNotificationService.class));
        AppScreens.settle(100);
        List<Notification> posted = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        // The tap's PendingIntent must be immutable, and its saved intent must target
        // TotalDebitAndCreditActivity.
        assertTrue(posted.get(0).contentIntent.isImmutable());
        assertEquals(TotalDebitAndCreditActivity.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
