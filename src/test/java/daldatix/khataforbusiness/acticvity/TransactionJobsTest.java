/*
 * Exercises the ledger screens of a logged-in shop against its server; each test starts on the
 * home screen with one customer holding two entries, 100 for rice and then 40 for oil, booked
 * through the server API rather than the screens. setUp logs in through ShopSession, adds the
 * customer and both entries, and grants camera and storage permissions so the photo steps can run;
 * tearDown stops the session. Tests reach screens by clicking the views a user would, follow each
 * started activity with AppScreens.followNext, and check results both on screen through unsigned
 * and on the server through its API. Tests that call ShopSession.stop early do so to make the
 * app's later requests fail.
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
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.google.android.material.tabs.TabLayout;

import daldatix.khataforbusiness.AppScreens;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.ShopSession;
import daldatix.khataforbusiness.server.LedgerServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/** The transaction jobs: a customer's entries, an entry's detail, delete, bills and SMS, all and today's entries, recurring. */
@RunWith(RobolectricTestRunner.class)
public class TransactionJobsTest {
    /**
     * The home screen returned by the login; every navigation starts from it.
     */
    private Activity home;
    private String uid;
    /**
     * Transaction numbers of the two setUp entries: index 0 is the 100 rice entry, index 1 the 40
     * oil entry.
     */
    private final String[] txns = new String[2];

    @Before
    public void setUp() throws Exception {
        home = ShopSession.logIn("9876511001", "Lake Stores");
        uid = addCustomer("Asha", "9812345670");
        txns[0] = entry(uid, "100", "rice");
        // Booked last, so this is the newest entry and the first row of the customer's ledger,
        // which openEntry relies on.
        txns[1] = entry(uid, "40", "oil");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        ShopSession.stop();
    }

    /** A credit (the server's /debit-amount books a credit) booked through the server's API. */
    private static String entry(String uid, String amount, String remark) throws Exception {
        // transaction_time is a single space rather than a date; entries booked this way count as
        // today's in totalsAndTodaysEntries, unlike olderEntry's dated one. The transactionNo is
        // returned so the entry can be fetched later.
        return call("PUT", "/api/shop/v1/debit-amount", null, new JSONObject().put("amount", amount).put("uid", uid)
                .put("remark", remark).put("transaction_time", " ")).getJSONObject("data").getString("transactionNo");
    }

    /** The screen's texts with signs dropped, so that they read the same whichever way an entry is booked. */
    private static List<String> unsigned(Activity activity) {
        // For example, -140 and +140 both become 140, so the checks hold whichever way the app
        // signs a balance.
        return AppScreens.texts(activity).stream().map(t -> t.replace("-", "").replace("+", "")).collect(Collectors.toList());
    }

    private Activity openCustomer() throws Exception {
        home.findViewById(R.id.goto_customer_list).performClick();
        Activity customers = AppScreens.followNext();
        ListView list = customers.findViewById(R.id.customer_list_view);
        // setUp adds only one customer, so row 0 is that customer.
        list.performItemClick(list.getChildAt(0), 0, 0);
        return AppScreens.followNext();
    }

    /** Opens the latest entry (40, "oil") from the customer's ledger. */
    private Activity openEntry() throws Exception {
        Activity details = openCustomer();
        ListView list = details.findViewById(R.id.list_view_customer_transactions);
        // Row 0 is the newest entry, the 40 oil one.
        list.performItemClick(list.getChildAt(0), 0, 0);
        return AppScreens.followNext();
    }

    /** Answers the camera intent that the activity started last with a photo written where it asked. */
    private static void takePhoto(Activity activity) throws Exception {
        // The intent's EXTRA_OUTPUT names the file the app expects; a 40x30 solid-colour bitmap is
        // JPEG-encoded and written there, then RESULT_OK is delivered with an empty intent.
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Files.write(new File(out.getPath()).toPath(), jpeg.toByteArray());
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        AppScreens.settle(300);
    }

    @Test
    public void customerEntriesShowRunningBalance() throws Exception {
        Activity details = openCustomer();
        details.findViewById(R.id.transaction_fragment_expand).performClick();
        AppScreens.settle(1500);
        List<String> shown = unsigned(details);
        // Amounts show with a decimal and running balances without one: 100.0 gives a balance of
        // 100, then 40.0 more gives 140.
        assertTrue(shown.toString(), shown.containsAll(List.of("40.0", "140", "100.0", "100")));
    }

    @Test
    public void entryDetailShowsAmountAndRemark() throws Exception {
        Activity entry = openEntry();
        List<String> shown = unsigned(entry);
        // The detail shows the rupee amount, the remark and the transaction number of setUp's
        // second entry.
        assertTrue(shown.toString(), shown.containsAll(List.of("₹ 40", "oil", "Transaction ID: " + txns[1])));
    }

    @Test
    public void deleteEntryBehindPassword() throws Exception {
        Activity entry = openEntry();
        shadowOf(entry).clickMenuItem(R.id.delete_transaction_option_item);
        AppScreens.settle(200);
        // A wrong password keeps the dialog open with an error; only the session's own password
        // goes on to delete.
        Dialog password = ShopSession.submitPassword("wrong1");
        assertTrue(AppScreens.texts(password.getWindow().getDecorView()).contains("Wrong password"));
        ShopSession.submitPassword(ShopSession.PASSWORD);
        assertEquals("Entry deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        // The server still returns the entry after deletion, with its status set to DELETED.
        JSONObject left = call("GET", "/api/shop/transaction/get/" + txns[1], null, null).getJSONObject("data");
        assertEquals("DELETED", left.getString("status"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void moreBillsUploadedToEntry() throws Exception {
        Activity entry = openEntry();
        // Two rounds of bottom sheet, camera option and photo queue two images before the single
        // upload below.
        for (int i = 0; i < 2; i++) {
            entry.findViewById(R.id.bill_upload_linear).performClick();
            AppScreens.settle(200);
            Dialog sheet = ShadowDialog.getLatestDialog();
            sheet.findViewById(R.id.camera_type_relative).performClick();
            takePhoto(entry);
        }
        entry.findViewById(R.id.upload_bill_image_btn).performClick();
        AppScreens.settle(1500);
        JSONObject stored = call("GET", "/api/shop/transaction/get/" + txns[1], null, null).getJSONObject("data");
        // Both photos are stored on the same entry from one upload.
        assertEquals(stored.toString(), 2, stored.getJSONArray("billUrls").length());
    }

    @Test
    public void entrySmsSent() throws Exception {
        Activity entry = openEntry();
        entry.findViewById(R.id.send_SMS_card).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppScreens.settle(1000);
        assertEquals("SMS sent to 9812345670", ShadowToast.getTextOfLatestToast());
        assertTrue(LedgerServer.lastSms("9812345670").contains("Rs. 40"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void billAttachedWhileRecording() throws Exception {
        // A new entry is typed and given a photo before the credit button books it.
        Activity details = openCustomer();
        ((EditText) details.findViewById(R.id.amount_details_edit_text)).setText("75");
        ((EditText) details.findViewById(R.id.remark_details_edit_text)).setText("sugar");
        details.findViewById(R.id.attatch_relative).performClick();
        AppScreens.settle(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_type_relative).performClick();
        takePhoto(details);
        details.findViewById(R.id.credit_btn_cust_details).performClick();
        AppScreens.settle(2000);
        // Page 1 with up to 10 rows; the entry just booked comes back at index 0.
        JSONObject latest = call("GET", "/api/shop/v1/get-all-customer-transactions?uid=" + uid + "&pageNo=1&sizeLimit=10", null, null)
                .getJSONArray("data").getJSONObject(0);
        assertEquals("sugar", latest.getString("remark"));
        assertEquals(1, latest.getJSONArray("billUrls").length());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharedImagesAttachedToChosenEntry() throws Exception {
        ArrayList<Uri> images = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Two small PNGs of heights 20 and 21 in the cache directory, handed over as an
            // ACTION_SEND_MULTIPLE share.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared" + i + ".png");
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(30, 20 + i, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            Files.write(file.toPath(), png.toByteArray());
            images.add(Uri.fromFile(file));
        }
        Activity share = AppScreens.launch(new Intent(Intent.ACTION_SEND_MULTIPLE).setClass(RuntimeEnvironment.getApplication(),
                BillUploadToTransactionActivity.class).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, images));
        ListView list = share.findViewById(R.id.upload_bill_listview);
        // Row 1 leads to the older 100 rice entry, txns[0], which is the entry read back below.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity entry = AppScreens.followNext();
        entry.findViewById(R.id.upload_bill_image_btn).performClick();
        AppScreens.settle(1500);
        JSONObject stored = call("GET", "/api/shop/transaction/get/" + txns[0], null, null).getJSONObject("data");
        assertEquals(stored.toString(), 2, stored.getJSONArray("billUrls").length());
    }

    /** A third entry of the same kind, 25 dated ten days back. */
    private void olderEntry() throws Exception {
        // 86,400,000 ms is one day, so this is ten days before now, in the dd-MM-yyyy HH:mm:ss
        // form the request carries.
        String tenDaysBack = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - 10 * 86_400_000L));
        call("PUT", "/api/shop/v1/debit-amount", null, new JSONObject().put("amount", "25").put("uid", uid).put("remark", "tea")
                .put("transaction_time", tenDaysBack));
    }

    @Test
    public void allTransactionsByTabAndDateWithSummary() throws Exception {
        // With the 7 booked through credit-amount, the shop has three entries of one kind (100,
        // 40, 25) and one of the other: four rows, totals of 165 and 7, net 158.
        olderEntry();
        call("PUT", "/api/shop/v1/credit-amount", null, new JSONObject().put("amount", "7").put("uid", uid).put("transaction_time", " "));
        home.findViewById(R.id.goto_transactions).performClick();
        Activity all = AppScreens.followNext();
        ListView rows = all.findViewById(R.id.txn_nested_scroll_list_view);
        assertEquals(4, rows.getAdapter().getCount());
        assertTrue(unsigned(all).containsAll(List.of("₹ 165", "₹ 7", "₹ 158")));
        TabLayout tabs = all.findViewById(R.id.tab_layout_txn);
        int[] listed = new int[3];
        // Tabs 1 and 2 each list one kind of entry; which tab is which is not assumed, so min and
        // max must give 1 and 3.
        for (int tab = 1; tab <= 2; tab++) {
            tabs.getTabAt(tab).select();
            AppScreens.settle(1000);
            listed[tab] = rows.getAdapter().getCount();
        }
        assertEquals("one kind of entry in each tab", "1 3", Math.min(listed[1], listed[2]) + " " + Math.max(listed[1], listed[2]));
        tabs.getTabAt(0).select();
        all.findViewById(R.id.start_date_relative).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        // A start date of today drops the ten-day-old 25: three rows, totals of 140 and 7, net
        // 133.
        picker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppScreens.settle(1500);
        List<String> shown = unsigned(all);
        assertEquals(3, rows.getAdapter().getCount());
        assertTrue(shown.toString(), shown.containsAll(List.of("₹ 140", "₹ 7", "₹ 133")));
        assertFalse(shown.toString(), shown.contains("₹ 165"));
    }

    /** Sharing an entry on WhatsApp when its details could not load leaves the entry's screen open. */
    @Test
    public void entrySharedOnWhatsAppBeforeItsDetailsLoad() throws Exception {
        // Stopping the session first makes the entry screen's detail request fail before the share
        // card is tapped.
        ShopSession.stop();
        Activity entry = AppScreens.launch(new Intent(home, TransactionListExplainationActivity.class).putExtra("txnId", txns[1]));
        AppScreens.settle(500);
        entry.findViewById(R.id.share_khata_business_card).performClick();
        AppScreens.settle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_via_whatsapp_lin).performClick();
        assertFalse(entry.isFinishing());
    }

    /** Opening the report's date dialog and cancelling it leaves the list's own dates: the older entry still lists. */
    @Test
    public void reportDateDialogLeavesTheListsDates() throws Exception {
        olderEntry();
        home.findViewById(R.id.goto_transactions).performClick();
        Activity all = AppScreens.followNext();
        ListView rows = all.findViewById(R.id.txn_nested_scroll_list_view);
        // Three rows: 100, 40 and the ten-day-old 25.
        assertEquals(3, rows.getAdapter().getCount());
        all.findViewById(R.id.sort_transaction_img).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the report item; after its date dialog is
        // cancelled, switching tabs away and back reloads the list, which must still list all
        // three rows.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.down_load_transaction_report));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_dialog_btn).performClick();
        TabLayout tabs = all.findViewById(R.id.tab_layout_txn);
        tabs.getTabAt(1).select();
        AppScreens.settle(1000);
        tabs.getTabAt(0).select();
        AppScreens.settle(1000);
        assertEquals(3, rows.getAdapter().getCount());
    }

    /** A list request that cannot reach the server stops the spinner and shows the list again. */
    @Test
    public void failedListLoadStopsTheSpinner() throws Exception {
        home.findViewById(R.id.goto_transactions).performClick();
        Activity all = AppScreens.followNext();
        // Stopped after the screen has loaded, so the request made by the tab switch is the one
        // that fails.
        ShopSession.stop();
        ((TabLayout) all.findViewById(R.id.tab_layout_txn)).getTabAt(1).select();
        AppScreens.settle(1000);
        assertEquals(View.GONE, all.findViewById(R.id.progress_all_transactions).getVisibility());
        assertEquals(View.VISIBLE, all.findViewById(R.id.txn_nested_scroll_list_view).getVisibility());
    }

    /** A shop with credits only sees its two rows under Credit and none under Debit, not the All tab's rows. */
    @Test
    public void tabWithoutEntriesListsNoRows() throws Exception {
        home.findViewById(R.id.goto_transactions).performClick();
        Activity all = AppScreens.followNext();
        ListView rows = all.findViewById(R.id.txn_nested_scroll_list_view);
        TabLayout tabs = all.findViewById(R.id.tab_layout_txn);
        String listed = "";
        // Counts are appended Debit (tab 2) first, then Credit (tab 1): 0 and 2 give 02.
        for (int tab = 2; tab >= 1; tab--) {
            tabs.getTabAt(tab).select();
            AppScreens.settle(1000);
            listed += rows.getAdapter().getCount();
        }
        assertEquals("Debit, then Credit", "02", listed);
    }

    @Test
    public void totalsAndTodaysEntries() throws Exception {
        olderEntry();
        home.findViewById(R.id.goto_debit_credit_details).performClick();
        Activity totals = AppScreens.followNext();
        // Both 140, the two entries booked today, and 165, all three entries, are shown.
        assertTrue(unsigned(totals).containsAll(List.of("₹ 140", "₹ 165")));
        boolean[] listed = new boolean[2];
        // Which card lists the credits is not assumed: XOR needs exactly one card to show 100 and
        // 40, and neither may show the older 25.
        int[] cards = {R.id.todays_credit_relative, R.id.todays_debit_relative};
        for (int i = 0; i < 2; i++) {
            totals.findViewById(cards[i]).performClick();
            List<String> today = unsigned(AppScreens.followNext());
            listed[i] = today.containsAll(List.of("₹ 100", "₹ 40"));
            assertFalse(today.contains("₹ 25"));
        }
        assertTrue("only one of today's credit and debit lists the entries", listed[0] ^ listed[1]);
    }

    @Test
    public void recurringEntryCreated() throws Exception {
        Activity details = openCustomer();
        details.findViewById(R.id.three_dots_menu_img).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.set_recurring));
        Activity list = AppScreens.followNext();
        shadowOf(list).clickMenuItem(R.id.create_recurring_item);
        Activity form = AppScreens.followNext();
        ((EditText) form.findViewById(R.id.amount_recurring_edt)).setText("30");
        ((EditText) form.findViewById(R.id.remark_recurring_edt)).setText("milk");
        ((EditText) form.findViewById(R.id.recurring_period_count_edt)).setText("2");
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Month 0 is January, so day 5 becomes 05-01 in the stored dd-MM-yyyy strings; the start
        // falls next year and the end the year after.
        pickDate(form, R.id.start_date_recurring_tv, year + 1, 0, 5);
        pickDate(form, R.id.end_date_recurring_tv, year + 2, 0, 5);
        form.findViewById(R.id.add_update_recurring_btn).performClick();
        AppScreens.settle(1500);
        JSONObject made = call("GET", "/api/shop/recurring-transaction-scheduler/get?pageNo=1&sizeLimit=10&cust_unique_id=" + uid, null, null)
                .getJSONArray("data").getJSONObject(0);
        // All stored fields are checked in one string: both dates, period count 2, amount 30 and
        // remark milk.
        assertEquals("05-01-" + (year + 1) + " 05-01-" + (year + 2) + " 2 30 milk", made.getString("start_date") + " " + made.getString("end_date")
                + " " + made.get("recurring_period_count") + " " + made.getString("transaction_amount") + " " + made.getString("remark"));
        // Saving closes the form.
        assertTrue(form.isFinishing());
    }

    /**
     * Opens the field's date picker, sets the date and confirms it with the positive button; month
     * is zero-based.
     */
    private static void pickDate(Activity activity, int field, int year, int month, int day) {
        activity.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppScreens.settle(100);
    }
}
