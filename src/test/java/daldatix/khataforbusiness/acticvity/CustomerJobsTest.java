/*
 * Drives the customer screens of a logged-in shop: each test starts from the Home screen that
 * ShopSession logs in against a new local ledger server, with one customer already added, and the
 * server is stopped afterwards. Tests set up data directly through ServerCalls, then click views,
 * popup menus and dialogs, settling the looper with AppScreens between steps. Each one then checks
 * what a screen shows, the Intent started next, or the customer record the server now holds. The
 * helpers wrap the repeated steps: opening the list or the top row's ledger, picking a ledger menu
 * item, and confirming the latest dialog.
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
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import daldatix.khataforbusiness.AppScreens;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.ServerCalls;
import daldatix.khataforbusiness.ShopSession;
import daldatix.khataforbusiness.response.CustomerDetails;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The customers' jobs: list, searches, adding, the ledger screen and what its menus do, the shops I am a customer of. */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest {
    private static final String MOBILE = "9876555555";
    /**
     * Home as the login screen started it; every test begins its navigation here.
     */
    private Activity home;
    /**
     * The customer added in setUp; checks read its server record through customer().
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        home = ShopSession.logIn(MOBILE, "Bay Stores");
        uid = addCustomer("Asha", "9812345678");
    }

    @After
    public void tearDown() {
        ShopSession.stop();
    }

    private JSONObject customer() throws Exception {
        // The server's current record for the setUp customer, read as the logged-in shop because
        // call() sends the shop's auth key.
        return call("GET", "/api/shop/v1/get-customer-by-uid?uid=" + uid, null, null);
    }

    private static void entry(String path, String customer, String amount, String remark) throws Exception {
        // Every entry in these tests sends a single space as transaction_time.
        call("PUT", path, null, new JSONObject().put("amount", amount).put("uid", customer).put("remark", remark).put("transaction_time", " "));
    }

    /** The dashboard's Customers tile. */
    private Activity openList() throws Exception {
        home.findViewById(R.id.goto_customer_list).performClick();
        return AppScreens.followNext();
    }

    private static String firstName(ListView rows) {
        // Reads the adapter's item rather than a row view, so it works whether or not the row has
        // been laid out.
        return ((CustomerDetails) rows.getAdapter().getItem(0)).getCustomerName();
    }

    /** The newest customer's ledger, opened from the top row of the customer list. */
    private Activity openLedger() throws Exception {
        ListView rows = openList().findViewById(R.id.customer_list_view);
        rows.performItemClick(null, 0, 0);
        return AppScreens.followNext();
    }

    private static void menu(Activity ledger, int item) {
        ledger.findViewById(R.id.three_dots_menu_img).performClick();
        // The item is performed on the latest popup menu, so the three-dots click must come first.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        AppScreens.settle(300);
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppScreens.settle(800);
    }

    private static String next() {
        return AppScreens.nextStarted().getComponent().getShortClassName();
    }

    @Test
    public void customerListPagesSortsAndFiltersDeactivated() throws Exception {
        for (int i = 0; i < 21; i++) {
            // (i * 5) % 21 runs through 0 to 20 once each, since 5 and 21 share no factor, so the
            // names are CustA to CustU with no repeats. The last one added, i = 20, gives 100 % 21
            // = 16, which is CustQ.
            addCustomer("Cust" + (char) ('A' + i * 5 % 21), "98100000" + (10 + i));
        }
        // State 3 is the state the deactivate menu also produces; it takes the setUp customer out
        // of the default list, so 21 of the 22 customers show.
        call("POST", "/api/shop/v1/change-customer-state?customer_state=3&uid=" + uid, null, null);
        Activity list = openList();
        ListView rows = list.findViewById(R.id.customer_list_view);
        assertEquals(21, rows.getAdapter().getCount());
        // The default order puts the last added customer, CustQ, first.
        assertEquals("CustQ", firstName(rows));
        list.findViewById(R.id.sort_cust_list).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.a_to_z_menu_item, 0);
        AppScreens.settle(1500);
        assertEquals("CustA", firstName(rows));
        list.findViewById(R.id.sort_cust_list).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.z_to_a_menu_item, 0);
        AppScreens.settle(1500);
        // Z to A starts at the highest letter in use, 'A' + 20, which is U.
        assertEquals("CustU", firstName(rows));
        assertEquals(21, rows.getAdapter().getCount());
        list.findViewById(R.id.more_options_img).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.de_active_item, 0);
        AppScreens.settle(1500);
        // The deactivated filter leaves only the customer set to state 3 above.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Asha", firstName(rows));
    }

    @Test
    public void quickSearchByNameOpensTheCustomer() throws Exception {
        String ramesh = addCustomer("Ramesh", "9812300001");
        addCustomer("Rameshwar", "9812300002");
        addCustomer("Suresh", "9812300003");
        Activity list = openList();
        ((EditText) list.findViewById(R.id.editTextForAll_cust_list)).setText("Rames");
        // The settle lets the typed query reach the filter and its results be published.
        AppScreens.settle(1500);
        ListView found = list.findViewById(R.id.list_customer_by_name);
        // The prefix matches two of the three names added in this test and none of the others.
        assertEquals(2, found.getAdapter().getCount());
        List<String> shown = AppScreens.texts(found);
        assertTrue(shown.toString(), shown.containsAll(List.of("Ramesh", "Rameshwar")));
        // The test does not fix the order of the results, so it clicks whichever position holds
        // the wanted name, based on the order of the shown texts.
        found.performItemClick(null, shown.indexOf("Ramesh") < shown.indexOf("Rameshwar") ? 0 : 1, 0);
        assertEquals(ramesh, AppScreens.nextStarted().getStringExtra("UiD"));
    }

    @Test
    public void keywordSearchFindsByMobileAndOpensTheCustomer() throws Exception {
        String ravi = addCustomer("Ravi", "9700011111");
        addCustomer("Meena", "9700011112");
        Activity search = AppScreens.launch(new Intent(RuntimeEnvironment.getApplication(), SearchForQueryActivity.class)
                .putExtra("searchQuery", "970001111"));
        List<String> shown = AppScreens.texts(search);
        assertTrue(shown.toString(), shown.containsAll(List.of("Ravi", "Meena")));
        assertFalse(shown.toString(), shown.contains("Asha"));
        ListView rows = search.findViewById(R.id.search_list);
        rows.performItemClick(null, shown.indexOf("Ravi") < shown.indexOf("Meena") ? 0 : 1, 0);
        assertEquals(ravi, AppScreens.nextStarted().getStringExtra("UiD"));
    }

    /** The phone's contacts, as the contacts provider answers the add-customer screen. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, and each row supplies two values, name and
            // then number; MatrixCursor rejects a row whose length differs from the column count.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Gita", "9811100001"});
            cursor.addRow(new Object[]{"Hari", "9811100002"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void addCustomerTypedAndFromAContact() throws Exception {
        ProviderInfo contacts = new ProviderInfo();
        contacts.authority = ContactsContract.AUTHORITY;
        // Registering the provider under the contacts authority makes the add-customer screen's
        // contact query reach it.
        Robolectric.buildContentProvider(Contacts.class).create(contacts);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        home.findViewById(R.id.fab_add_cust_linear).performClick();
        Activity add = AppScreens.followNext();
        add.findViewById(R.id.add_customer_btn).performClick();
        // Clicking add with both fields empty is refused with this toast.
        assertEquals("Enter the name and mobile number", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.add_customer_name_edt)).setText("Kamal");
        ((EditText) add.findViewById(R.id.add_customer_mobile_edt)).setText("9811100009");
        add.findViewById(R.id.add_customer_btn).performClick();
        AppScreens.settle(800);
        RecyclerView rows = add.findViewById(R.id.add_customer_contacts_recycler);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Row 1 is the second contact returned by the provider; only that one is added, so the
        // server list later has it and lacks the first.
        rows.getChildAt(1).findViewById(R.id.add_customer_btn_contacts).performClick();
        AppScreens.settle(800);
        assertTrue(AppScreens.texts(rows.getChildAt(1)).contains("Added"));
        String all = call("GET", "/api/shop/v1/get-all-customers?pageNo=1&sizeLimit=20&order=4&relation_state=1", null, null)
                .getJSONArray("data").toString();
        // Checks the typed customer and the added contact on the server, and that the contact that
        // was not clicked is absent.
        assertTrue(all, all.contains("\"Kamal\"") && all.contains("\"Hari\"") && !all.contains("\"Gita\""));
    }

    @Test
    public void ledgerShowsBalanceAndEntries() throws Exception {
        entry("/api/shop/v1/debit-amount", uid, "120", "rice");
        entry("/api/shop/v1/debit-amount", uid, "35", "oil");
        Activity ledger = openLedger();
        List<String> shown = AppScreens.texts(ledger);
        // Two debits of 120 and 35 give the shown balance of 155.
        assertTrue(shown.toString(), shown.containsAll(List.of("Asha", "9812345678", "Credit", "₹ +155")));
        ListView entries = ledger.findViewById(R.id.list_view_customer_transactions);
        assertEquals(2, entries.getAdapter().getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void customerPhotoPickedCroppedAndUploaded() throws Exception {
        openLedger().findViewById(R.id.customer_name_toolbar_tv).performClick();
        Activity edit = AppScreens.followNext();
        ShopJobsTest.pickAndCropPicture(edit, R.id.card_profile_customer);
        edit.findViewById(R.id.upload_customer_profile_pic_btn).performClick();
        AppScreens.settle(1500);
        String url = customer().getJSONObject("data").getString("profile_image_url");
        assertTrue(url, url.endsWith(".jpeg"));
    }

    @Test
    public void serialNumberAssignedAndRemoved() throws Exception {
        Activity ledger = openLedger();
        ledger.findViewById(R.id.serial_no_img).performClick();
        AppScreens.settle(1000);
        GridView tokens = ShadowDialog.getLatestDialog().findViewById(R.id.token_list);
        // Position 1 is the grid's second cell, and the server is then expected to hold token
        // number 2.
        tokens.performItemClick(null, 1, 1);
        AppScreens.settle(1000);
        assertEquals("2", customer().getJSONObject("data").getString("tokenNo"));
        ledger.findViewById(R.id.remove_serial_no_img).performClick();
        yes();
        assertTrue(customer().getJSONObject("data").isNull("tokenNo"));
    }

    @Test
    public void customerDeactivatedAndActivated() throws Exception {
        Activity ledger = openLedger();
        menu(ledger, R.id.deactivate_customer);
        yes();
        // The server reports state 3 after deactivation and 1 after activation.
        assertEquals(3, customer().getJSONObject("data").getInt("relationState"));
        menu(ledger, R.id.activate_customer);
        yes();
        assertEquals(1, customer().getJSONObject("data").getInt("relationState"));
    }

    @Test
    public void customerDeletedBehindThePasswordWithItsPdfBackupRequested() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        entry("/api/shop/v1/debit-amount", uid, "60", "tea");
        entry("/api/shop/v1/debit-amount", uid, "15", "sugar");
        Activity ledger = openLedger();
        // Delete first asks for the password; the confirmation dialog that follows is accepted
        // with yes().
        menu(ledger, R.id.delete_csmer);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.password_confirm_edit_text)).setText(ShopSession.PASSWORD);
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_password_tv).performClick();
        AppScreens.settle(1000);
        yes();
        AppScreens.settle(1500);
        DownloadManager downloads = RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class);
        // Exactly one download is requested, a pdf of the customer's entries; afterwards the
        // server reports state 4.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString().contains("pdf"));
        assertEquals(4, customer().getJSONObject("data").getInt("relationState"));
    }

    @Test
    public void callDialsTheCustomer() throws Exception {
        // The telephony feature is switched on so that the call item can start a dial Intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        menu(openLedger(), R.id.call_menu_item);
        Intent dial = AppScreens.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9812345678", dial.getDataString());
    }

    @Test
    public void customerLabelSet() throws Exception {
        Activity ledger = openLedger();
        menu(ledger, R.id.add_label);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.label_dialog_edt)).setText("Wholesale buyer");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppScreens.settle(1000);
        JSONObject label = call("GET", "/api/shop/customer/label/get?cust_unique_id=" + uid, null, null);
        assertTrue(label.toString(), label.toString().contains("Wholesale buyer"));
        // The label must reach both the server and the ledger screen.
        assertTrue(AppScreens.texts(ledger).contains("Wholesale buyer"));
    }

    @Test
    public void shopsIAmACustomerOfAndOneShopsEntries() throws Exception {
        // signUp below replaces the key that call() sends; it is saved here and put back once the
        // other shops are set up.
        String key = ServerCalls.authKey;
        String[][] shops = {{"9876566666", "Hill Mart", "75", "25"}, {"9876577777", "River Foods", "40", "10"}};
        for (String[] shop : shops) {
            // Each other shop adds the test shop's mobile as its customer and records two debits
            // for it.
            ServerCalls.signUp(shop[0], shop[1], "secret1");
            String me = addCustomer("Bay Stores", MOBILE);
            entry("/api/shop/v1/debit-amount", me, shop[2], "bread");
            entry("/api/shop/v1/debit-amount", me, shop[3], "bread");
        }
        ServerCalls.authKey = key;
        home.findViewById(R.id.goto_iam_customer_of).performClick();
        Activity shared = AppScreens.followNext();
        List<String> shown = AppScreens.texts(shared);
        assertTrue(shown.toString(), shown.containsAll(List.of("Hill Mart", "River Foods")));
        RecyclerView rows = shared.findViewById(R.id.shared_with_me_list);
        // Opens whichever row shows the first of the two shops, judged by the order of the shown
        // texts.
        rows.getChildAt(shown.indexOf("Hill Mart") < shown.indexOf("River Foods") ? 0 : 1).findViewById(R.id.relative_shared_item).performClick();
        Activity historyScreen = AppScreens.followNext();
        String history = String.join(" ", AppScreens.texts(historyScreen));
        assertTrue(history, history.contains("Hill Mart") && history.contains("75.0") && history.contains("25.0"));
        // The history must hold only the chosen shop's two entries, with no trace of the other
        // shop.
        assertFalse(history, history.contains("River Foods") || history.contains("40.0"));
    }
}
