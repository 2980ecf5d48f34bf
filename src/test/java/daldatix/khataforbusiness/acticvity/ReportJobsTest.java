/*
 * Checks, under Robolectric, that the app builds report files and sends them to a viewer, a
 * download or a chat share. Each test starts from a logged-in shop whose setup puts four ledger
 * entries on two customers, then drives screens through clicks and popup-menu items. The helpers
 * menu, viewed, downloaded and report turn the app's side effects into text: the chooser intent's
 * URL, the last DownloadManager request, and the report's bytes, unzipped to the sheet for a
 * workbook. Assertions then look for remarks and names in that text to tell which entries a
 * report's range kept.
 */
package daldatix.khataforbusiness.acticvity;

import static daldatix.khataforbusiness.ServerCalls.addCustomer;
import static daldatix.khataforbusiness.ServerCalls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import daldatix.khataforbusiness.AppScreens;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.ShopSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;

/** The report jobs (K): a customer's statement, its WhatsApp share, all customers' report, the customer list, open-after-download. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {
    /**
     * Home screen of the logged-in shop, the starting point from which every test navigates.
     */
    private Activity home;

    @Before
    public void logInWithTwoCustomers() throws Exception {
        home = ShopSession.logIn("9876511001", "Report Stores");
        // Asha gets three entries and Bala one, so a report's remarks show both which customer it
        // covers and which dates it kept.
        String asha = addCustomer("Asha", "9812345001");
        entry("debit-amount", asha, "250", "rice", "");
        entry("credit-amount", asha, "100", "sugar", "");
        // This entry is back-dated well outside the last month; its remark, oldtea, is the marker
        // the tests use to check date filtering.
        entry("debit-amount", asha, "70", "oldtea", "01-01-2020 10:00:00");
        entry("debit-amount", addCustomer("Bala", "9812345002"), "30", "milk", "");
        // Storage permissions are granted up front so downloads go ahead without a permission
        // prompt; one test denies write access again to walk through that prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Stopping the session after each test keeps the next test's login from seeing this one's
        // customers.
        ShopSession.stop();
    }

    private static void entry(String endpoint, String uid, String amount, String remark, String time) throws Exception {
        // Each entry is written straight to the server's PUT endpoint rather than through the
        // app's screens, so setup does not depend on the entry forms.
        call("PUT", "/api/shop/v1/" + endpoint, null, new JSONObject().put("uid", uid).put("amount", amount)
                .put("remark", remark).put("transaction_time", time));
    }

    private Activity customerList() throws Exception {
        home.findViewById(R.id.goto_customer_list).performClick();
        return AppScreens.followNext();
    }

    /** Asha's ledger, opened from her row of the customer list. */
    private Activity ashasLedger() throws Exception {
        // Asha's row must already be laid out among the list's children, because the loop only
        // ever looks at getChildAt results.
        ListView rows = customerList().findViewById(R.id.customer_list_view);
        for (int i = 0; ; i++) {
            View row = rows.getChildAt(i);
            if (AppScreens.texts(row).contains("Asha")) {
                // The click passes the row's index as both position and id, which is what the
                // list's item-click handler receives.
                rows.performItemClick(row, i, i);
                return AppScreens.followNext();
            }
        }
    }

    /** Taps the item of the popup menu that the view opens. */
    static void menu(View opener, int item) {
        opener.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener registered on the latest popup is invoked with the item looked up by id,
        // standing in for a user tap on the shown menu.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        // The pause gives the chosen action time to run before callers inspect started intents or
        // downloads.
        AppScreens.settle(2000);
    }

    /** The URL that the PDF viewer chooser was started with, or null. */
    static String viewed() {
        Intent chooser = AppScreens.nextStarted();
        // The chooser wraps the real view intent in EXTRA_INTENT, and that inner intent's data
        // string is the report's URL.
        return chooser == null ? null : chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString();
    }

    /** The URL of the last file queued with the DownloadManager. */
    private static String downloaded() {
        ShadowDownloadManager downloads = shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class));
        // The request index is the count minus one, so only the most recently queued download is
        // read.
        return shadowOf(downloads.getRequest(downloads.getRequestCount() - 1)).getUri().toString();
    }

    /** The text of a report file: a PDF's own bytes, or an XLSX workbook's sheet. */
    private static String report(InputStream in) throws Exception {
        byte[] bytes = in.readAllBytes();
        // ZIP archives, and so XLSX workbooks, begin with the bytes 'P' 'K'; anything else is
        // treated as a PDF and returned as it is.
        if (bytes[0] == 'P' && bytes[1] == 'K') {
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes));
            // Entries are skipped until one whose name ends in sheet1.xml, so the workbook must
            // contain such an entry; the bytes read next are that sheet's XML.
            while (!zip.getNextEntry().getName().endsWith("sheet1.xml")) {
                continue;
            }
            bytes = zip.readAllBytes();
        }
        // ISO-8859-1 maps each byte to exactly one character, so arbitrary PDF bytes decode
        // without loss and plain-text words in them can be found by contains.
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    static String report(String url) throws Exception {
        // Try-with-resources closes the URL's stream once the whole report has been read.
        try (InputStream in = new URL(url).openStream()) {
            return report(in);
        }
    }

    @Test
    public void customerStatementComesAsPdfThenExcelForTheLastMonth() throws Exception {
        Activity ledger = ashasLedger();
        ledger.findViewById(R.id.download_transaction_menu_img).performClick();
        AppScreens.settle(500);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The last-month range is picked before pressing download, so Asha's back-dated oldtea
        // entry and Bala's milk must both be absent.
        sheet.findViewById(R.id.last_1_month_lin).performClick();
        sheet.findViewById(R.id.download_report_bs).performClick();
        AppScreens.settle(2000);
        String pdf = report(viewed());
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("Asha") && pdf.contains("rice") && pdf.contains("sugar"));
        assertFalse(pdf, pdf.contains("oldtea") || pdf.contains("milk"));

        sheet.findViewById(R.id.excel_select_radio).performClick();
        sheet.findViewById(R.id.download_report_bs).performClick();
        AppScreens.settle(2000);
        // After switching to Excel the app starts no viewer chooser; the workbook only shows up as
        // a DownloadManager request.
        assertNull(viewed());
        String xlsx = report(downloaded());
        // The checks expect the cell texts to appear as <t> elements inside the sheet XML itself.
        assertTrue(xlsx, xlsx.contains("<t>rice</t>") && xlsx.contains("<t>sugar</t>") && !xlsx.contains("oldtea"));
    }

    @Test
    public void customerStatementIsSharedToHerOnWhatsApp() throws Exception {
        // As on a device, the app's external files lie in the external storage that the FileProvider shares.
        File reports = RuntimeEnvironment.getApplication().getExternalFilesDir("KhataReports");
        // Four getParentFile calls climb from the KhataReports folder through files, the package
        // folder, data and Android to the storage root, matching the external-files layout.
        ShadowEnvironment.setExternalStorageDirectory(reports.getParentFile().getParentFile().getParentFile().getParentFile().toPath());
        AppScreens.clearFileProviderRoots();
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Installing a package named com.whatsapp makes the app find the chat app present, so it
        // targets it directly.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        ashasLedger().findViewById(R.id.send_transaction_pdf_linear).performClick();
        AppScreens.settle(3000);
        Intent send = AppScreens.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        // The jid is Asha's number 9812345001 with 91 put in front, addressed to the chat app's
        // domain.
        assertEquals("919812345001@s.whatsapp.net", send.getStringExtra("jid"));
        Uri pdf = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared Uri's last path segment names the file inside the reports folder's pdf
        // subfolder, where the test reads it from disk.
        String text = report(new FileInputStream(new File(reports, "pdf/" + pdf.getLastPathSegment())));
        // This statement keeps oldtea, so unlike the last-month download its range reaches back to
        // the back-dated entry.
        assertTrue(text, text.contains("rice") && text.contains("sugar") && text.contains("oldtea") && !text.contains("milk"));
    }

    @Test
    public void allCustomersReportCoversTheChosenDays() throws Exception {
        home.findViewById(R.id.goto_transactions).performClick();
        Activity transactions = AppScreens.followNext();
        menu(transactions.findViewById(R.id.sort_transaction_img), R.id.down_load_transaction_report);
        // Pressing done without changing anything accepts the dialog's preset days, which take in
        // both customers' recent entries but not oldtea.
        ShadowDialog.getLatestDialog().findViewById(R.id.done).performClick();
        AppScreens.settle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppScreens.settle(2000);
        String pdf = report(viewed());
        assertTrue(pdf, pdf.contains("Asha") && pdf.contains("Bala") && pdf.contains("rice") && pdf.contains("milk"));
        assertFalse(pdf, pdf.contains("oldtea"));
    }

    @Test
    public void customerListReportNamesEveryCustomer() throws Exception {
        // Write access is denied first so the download menu item has to request it before
        // producing anything.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity list = customerList();
        menu(list.findViewById(R.id.more_options_img), R.id.down_load_transaction);
        // The permission request made from the customer list carries request code 71.
        assertEquals(71, shadowOf(list).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, AppScreens.nextStarted().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once access is granted, the same menu item is tapped again and this time produces the
        // report.
        menu(list.findViewById(R.id.more_options_img), R.id.down_load_transaction);
        String url = viewed();
        String pdf = report(url);
        assertTrue(pdf, pdf.contains("Asha") && pdf.contains("9812345001") && pdf.contains("Bala") && pdf.contains("9812345002"));
        // The viewer was opened on the very URL that was queued for download.
        assertEquals(url, downloaded());
    }

    @Test
    public void reportOpensNoViewerOnceSwitchedOff() throws Exception {
        Activity list = customerList();
        menu(list.findViewById(R.id.more_options_img), R.id.open_report_when_download);
        // The preference is read with a default of true, so it only reads false because the menu
        // toggle wrote it.
        assertFalse(ShopSession.prefs().getBoolean("openDownloadedReport", true));
        menu(list.findViewById(R.id.more_options_img), R.id.down_load_transaction);
        // With the option off, downloading still queues the file, checked next, but no viewer
        // chooser is started.
        assertNull(viewed());
        assertTrue(report(downloaded()).contains("Bala"));
    }
}
