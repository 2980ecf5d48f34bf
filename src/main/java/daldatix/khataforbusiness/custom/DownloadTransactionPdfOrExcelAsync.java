/*
 * Downloads a transaction report file in the background through the system DownloadManager and
 * tells the caller whether the download was queued. The constructor loads the app's private
 * SharedPreferences, and doInBackground reads the shop name from them for the saved file name.
 * onPreExecute shows a start toast. doInBackground builds and enqueues one request from the URL
 * passed as its first argument. onPostExecute passes the Boolean to the SavingInterface and shows
 * a success toast when it is true. The saved name and folder depend on the file type taken from
 * the URL, on reportTypeConstant and on the device's Android version.
 */
package daldatix.khataforbusiness.custom;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DownloadTransactionPdfOrExcelAsync extends AsyncTask<String, String, Boolean> {

    public Context context;
    /**
     * Selects the naming case in doInBackground (1, 2 or 3); any other value leaves the request
     * without a destination.
     */
    public int reportTypeConstant;
    /**
     * Added after an underscore to the file name, only in case 1 and only when non-null; cases 2
     * and 3 ignore it.
     */
    public String customerName;
    /**
     * May be null, in which case onPostExecute skips the callback and only the toast logic runs.
     */
    public SavingInterface savingInterface;
    public SharedPreferences sharedPreferences;

    public DownloadTransactionPdfOrExcelAsync(Context context, int reportTypeConstant, String customerName, SavingInterface savingInterface) {
        this.context = context;
        this.reportTypeConstant = reportTypeConstant;
        this.customerName = customerName;
        this.savingInterface = savingInterface;
        Log.d("onDownloadComplete"," customerName "+customerName);

        sharedPreferences = context.getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);

    }

    @Override
    public Boolean doInBackground(String... strings) {

        // Locale.ENGLISH keeps the month abbreviation in the dd-MMM-yyyy stamp the same whatever
        // the device language.
        String timeStamp = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date());
        String shopName = sharedPreferences.getString(SharedPreferencesConstant.SHOPNAME, null);

        // Created if absent on every run; the pre-Q branches below save into this same
        // KhataReports folder under external storage.
        File KhataReports = new File(Environment.getExternalStorageDirectory(), "KhataReports");
        if (!KhataReports.exists()) {
            KhataReports.mkdirs();
        }

        DownloadManager downloadManager = null;

        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // Spaces are encoded so Uri.parse gets a usable URL, e.g. "a b.pdf" becomes "a%20b.pdf";
        // strings must hold at least one element.
        Uri downloadUri = Uri.parse(strings[0].replaceAll(" ", "%20"));

        DownloadManager.Request request = new DownloadManager.Request(downloadUri);

        // using uri check file type
        String mimeString = null;
        // When the URL has no last path segment, no destination, title or MIME type is set, and
        // the request is still enqueued below.
        if (downloadUri.getLastPathSegment() != null) {
            // Any last segment containing .xlsx is treated as a spreadsheet; every other segment,
            // whatever its extension, takes the PDF branch.
            if (downloadUri.getLastPathSegment().contains(".xlsx")) {
                mimeString = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE).setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setAllowedOverRoaming(false).setTitle("");
                request.setDescription("Downloading Khata Report, please wait");

                switch (reportTypeConstant) {

                    case 1:
                        // API 29 (Q) and later save into the public Downloads folder; older
                        // versions save into KhataReports. With shop "Shop" and customer "Cust"
                        // the name is Shop_Cust<date> Transactions Report.xlsx, with no space
                        // before the date. With a null customer both branches give Shop <date>
                        // Transactions Report.xlsx.
                        if(Build.VERSION.SDK_INT>=29) {
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, shopName + (customerName != null ? "_" + customerName : " ") + timeStamp + " " + "Transactions Report" + ".xlsx");
                        }

                        else
                        {
                            if (customerName != null)
                                request.setDestinationInExternalPublicDir(
                                        "KhataReports",
                                        shopName + "_" + customerName + timeStamp + " " + "Transactions Report" + ".xlsx");
                            else
                                request.setDestinationInExternalPublicDir("KhataReports", shopName + " " + timeStamp + " " + "Transactions Report" + ".xlsx");
                        }

                        break;
                    case 2:

                        // Uses the same version split as case 1, but the name never includes the
                        // customer: Shop <date> All Transaction Report.xlsx.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            request.setDestinationInExternalPublicDir("KhataReports", shopName + " " + timeStamp + " All Transaction Report.xlsx");
                        } else {
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, shopName + " " + timeStamp + " All Transaction Report.xlsx");
                        }
                        break;
                    case 3:
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            request.setDestinationInExternalPublicDir("KhataReports", shopName + " " + timeStamp + " Transactions Report.xlsx");
                        } else {
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, shopName + " " + timeStamp + " Transactions Report.xlsx");
                        }
                        break;
                }
            } else {
                mimeString = "application/pdf";
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE).setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setAllowedOverRoaming(false).setTitle("");
                request.setDescription("Downloading Khata Report, please wait");
                Log.d("reportTypeConstant","reportTypeConstant "+reportTypeConstant);
                switch (reportTypeConstant) {

                    // Mirrors spreadsheet case 1 with singular wording, e.g. Shop_Cust<date>
                    // Transaction Report.pdf, or Shop <date> Transaction Report.pdf when
                    // customerName is null.
                    case 1:
                        if(Build.VERSION.SDK_INT>=29)
                        {
                            if(customerName!=null)
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, shopName + "_" + customerName + timeStamp + " Transaction" + " Report.pdf");
                            else
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, shopName +" "+ timeStamp + " Transaction" + " Report.pdf");

                        }else {
                                Log.d("customerName","REPORT_TRANSACTION_CUSTOMER "+customerName);
                                if (customerName != null)
                                request.setDestinationInExternalPublicDir(
                                        "KhataReports",
                                        shopName + "_" + customerName + timeStamp + " " + "Transaction" + " Report.pdf");
                                else
                                    request.setDestinationInExternalPublicDir("KhataReports", shopName + " " + timeStamp + " " + "Transaction" + " Report.pdf");
                            }

                        break;
                    case 2:
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            request.setDestinationInExternalPublicDir("KhataReports", shopName + " " + timeStamp + " All Transaction Report.pdf");
                        } else {
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, shopName + " " + timeStamp + " All Transaction Report.pdf");
                        }
                        break;
                    case 3:


                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            request.setDestinationInExternalPublicDir("KhataReports", shopName + " " + timeStamp + " Transaction Report.pdf");
                        } else {
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, shopName + " " + timeStamp + " Transaction Report.pdf");
                        }
                        break;
                }
            }

            // Set only inside the path-segment check, so the MIME type always matches the branch
            // that chose the file name.
            request.setMimeType(mimeString);

        }


        // enqueue's download id is discarded. true means only that the request was queued, not
        // that the file finished downloading; any exception from enqueue falls through to false.
        if(downloadManager!=null) {
            try {
                downloadManager.enqueue(request);
                return true;
            }
            catch (Exception exception){

            }
        }
        return false;

    }

    /**
     * Runs on the main thread before doInBackground, so the toast appears before the request is
     * built.
     */
    @Override
    public void onPreExecute() {
        ToastHelper.showToastSmallLengthInCenter(context, R.string.downloadstarted_toast_txt);
    }

    /**
     * Runs on the main thread with doInBackground's value. The callback also receives false, while
     * the success toast appears only for true.
     */
    @Override
    public void onPostExecute(Boolean result) {

        Log.d("onDownloadComplete","result_"+result);

        if (savingInterface != null) {

            savingInterface.onSaveComplete(result);
        }

        if (Boolean.TRUE.equals(result))
            ToastHelper.showToastSmallLengthInCenter(context, R.string.downloadsuccess);
    }
}
