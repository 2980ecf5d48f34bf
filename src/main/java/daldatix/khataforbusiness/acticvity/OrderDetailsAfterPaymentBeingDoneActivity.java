/*
 * Shows the details of one payment order from string extras on the launching Intent and lets the
 * user download its invoice. onCreate binds the views and then settingVal fills them; the download
 * button is visible only when the invoiceUrl extra is present. A tap checks storage permission
 * and, if it is granted, runs AsyncT, which hands the URL to the system DownloadManager. Back and
 * the Up button both rebuild the task with HomeActivity as its root.
 */
package daldatix.khataforbusiness.acticvity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.custom.CustomAppActivity;

import java.io.File;

public class OrderDetailsAfterPaymentBeingDoneActivity extends CustomAppActivity {
    /**
     * Bound in onCreate, and settingVal reads them, so settingVal must run after the findViewById
     * calls.
     */
    public TextView orderId, orderDate, paymentMode, serviceTax, discountPrice, transactionFees, finalPrice, priceInWords, successStatus, plan, validity, price, total;
    public Button downloadInvoice;

    /**
     * NEW_TASK together with CLEAR_TASK removes every activity in the task, this one included, so
     * HomeActivity becomes the only screen. That is why finish() is never called here.
     */
    private void back() {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void settingVal() {
        orderId.setText(getIntent().getStringExtra("orderId"));
        // An absent extra and the literal text "null" are both shown as blank. The same test is
        // used for paymentMode and invoiceUrl.
        if (getIntent().getStringExtra("orderDate") == null || getIntent().getStringExtra("orderDate").equalsIgnoreCase("null")) {
            orderDate.setText("");
        } else {
            orderDate.setText(getIntent().getStringExtra("orderDate"));
        }
        if (getIntent().getStringExtra("paymentMode") == null || getIntent().getStringExtra("paymentMode").equalsIgnoreCase("null")) {
            paymentMode.setText("");
        } else {
            paymentMode.setText(getIntent().getStringExtra("paymentMode"));
        }
        // These extras get no "null" check, so the literal text "null" would be displayed as it
        // is.
        serviceTax.setText(getIntent().getStringExtra("serviceTax"));
        discountPrice.setText(getIntent().getStringExtra("discountPrice"));
        transactionFees.setText(getIntent().getStringExtra("transactionFees"));
        finalPrice.setText(getIntent().getStringExtra("finalPrice"));
        // With string concatenation, a missing extra appears as the text "null" after the label.
        priceInWords.setText("Total Amount (in words): " + getIntent().getStringExtra("priceInWords"));
        // Defaults to true, so an Intent without successStatus shows "Success".
        if (getIntent().getBooleanExtra("successStatus", true)) {
            successStatus.setText("Success");
        } else{
            successStatus.setText("Failed");
        }
        plan.setText(getIntent().getStringExtra("plan"));
        String validityStr = getIntent().getStringExtra("validityCount");
        String validityPeroidStr = getIntent().getStringExtra("validityPeroid");
        // A missing count blanks the field. A missing period leaves the layout's own text.
        // Otherwise the period comes first, e.g. period "Month" and count "6" give "Month 6".
        if ("null".equalsIgnoreCase(validityStr) || validityStr == null) {
            validity.setText("");
        } else if ("null".equalsIgnoreCase(validityPeroidStr) || validityPeroidStr == null) {

        } else {
            validity.setText(validityPeroidStr + " " + validityStr);
        }
        price.setText(getIntent().getStringExtra("price"));
        total.setText(getIntent().getStringExtra("total"));
        // The download listener reads this same extra, so the button is hidden in exactly the case
        // where there is no URL to fetch.
        if (getIntent().getStringExtra("invoiceUrl") == null || getIntent().getStringExtra("invoiceUrl").equalsIgnoreCase("null")) {
            downloadInvoice.setVisibility(View.GONE);
        } else {
            downloadInvoice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false while the WRITE_EXTERNAL_STORAGE request (code 2) is pending, so the tap that
     * triggered it downloads nothing. Below API 23 the permission is granted at install. From API 29
     * DownloadManager writes to the public Downloads folder without it.
     */
    private boolean checkRuntimePermissionForStorage() {
        if (Build.VERSION.SDK_INT >= 29) {
            return true;
        } else if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                return false;
            }
        } else {
            return true;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.payment_details));
        }
        orderId = findViewById(R.id.orderId);
        orderDate = findViewById(R.id.orderDate);
        paymentMode = findViewById(R.id.paymentMode);
        serviceTax = findViewById(R.id.serviceTax);
        discountPrice = findViewById(R.id.discountPrice);
        transactionFees = findViewById(R.id.transactionFees);
        finalPrice = findViewById(R.id.finalPrice);
        priceInWords = findViewById(R.id.priceInWords);
        successStatus = findViewById(R.id.successStatus);
        plan = findViewById(R.id.plan);
        validity = findViewById(R.id.validity);
        price = findViewById(R.id.price);
        total = findViewById(R.id.total);
        downloadInvoice = findViewById(R.id.downloadInvoice);
        // Attached before settingVal runs, which may still hide the button.
        downloadInvoice.setOnClickListener(downloadClickListener);
        settingVal();
    }

    /**
     * Created as a field initializer when the activity is constructed; the invoiceUrl extra is
     * read only at click time.
     */
    public View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (checkStoragePermission(OrderDetailsAfterPaymentBeingDoneActivity.this)) {
                new AsyncT().execute(getIntent().getStringExtra("invoiceUrl"));
            }
        }
    };

    /**
     * Static wrapper around the instance check. When it returns false, the tap does nothing
     * further and the user has to tap again after granting permission.
     */
    public static boolean checkStoragePermission(OrderDetailsAfterPaymentBeingDoneActivity ctx) {
        return ctx.checkRuntimePermissionForStorage();
    }

    /**
     * onPreExecute and onPostExecute show toasts on the UI thread, and doInBackground builds and
     * enqueues the request. The success toast therefore appears as soon as the request is queued,
     * while the file itself is fetched later by DownloadManager.
     */
    public class AsyncT extends AsyncTask<String, String, String> {
        public DownloadManager mgr;
        public Uri downloadUri;

        @Override
        public void onPreExecute() {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.downloadstarted_toast_txt), Toast.LENGTH_LONG).show();
        }

        @Override
        public String doInBackground(String... params) {
            // Creates a KhataInvoice folder at the root of external storage. If this fails it is
            // only logged and the download is still enqueued.
            File direct = new File(Environment.getExternalStorageDirectory(), "KhataInvoice");

            if (!direct.exists()) {
                if (direct.mkdirs()) {
                    //directory is created;
                } else {
                    Log.d("App", "failed to create directory1");
                }
            }
            mgr = (DownloadManager) getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
            // params[0] is the invoiceUrl extra passed in by the click listener.
            downloadUri = Uri.parse(params[0]);
            DownloadManager.Request r = new DownloadManager.Request(downloadUri);
            // The file type is chosen by the last path segment. ".xlsx" is saved as
            // "Downloads/KhataInvoice/ Invoice.xlsx" with the spreadsheet MIME type, and ".pdf" as
            // " Invoice.pdf" with application/pdf. With neither extension, no destination, network
            // rule or MIME type is set before enqueue.
            if (downloadUri.getLastPathSegment().contains(".xlsx")) {
                r.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .setAllowedOverRoaming(false)
                        .setTitle("")
                        .setDescription("Downloading Khata Report, please wait")
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "KhataInvoice/ Invoice.xlsx");
                r.setMimeType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            } else if (downloadUri.getLastPathSegment().contains(".pdf")) {
                r.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .setAllowedOverRoaming(false)
                        .setTitle("")
                        .setDescription("Downloading Khata Report, please wait")
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "KhataInvoice/ Invoice.pdf");
                r.setMimeType("application/pdf");
            }
            mgr.enqueue(r);
            // onPostExecute ignores this value and only shows the success toast.
            return params[0];
        }

        @Override
        public void onPostExecute(String s) {
            showDownloadSuccess();
        }

        public void showDownloadSuccess() {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.downloadsuccess), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Up behaves like back. Every item is reported as handled because true is returned for all of
     * them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            back();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        trackScreenView("OrderDetailsAfterPaymentBeingDoneActivity");
    }
}
