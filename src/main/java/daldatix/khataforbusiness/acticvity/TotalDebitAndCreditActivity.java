/*
 * Shows the account's all-time and today's credit and debit totals fetched from the server, and
 * can download a generated report file. onCreate binds the views and sends the all-time request;
 * only when that reply has status 200 is the today request sent, so the two totals load one after
 * the other. Both replies write into the shared text view and progress bar fields, and each
 * request reads the auth key from shared preferences when it is sent. Tapping a today card opens
 * the detail screen, and the report path runs from a granted permission result through a server
 * request to a DownloadManager download.
 */
package daldatix.khataforbusiness.acticvity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;


import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import app.errors.QuietErrorListener;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.BackgroundUtils;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.NavigationHelper;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.ViewConstant;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class TotalDebitAndCreditActivity extends CustomAppActivity{
    public TextView debitTvDashboard,creditTvDashboard,totalCreditTv,totalDebitTv;
    public SharedPreferences sharedPreferences;
    /**
     * Spinners stay visible until a value is written: the two today spinners hide only when a 200
     * reply carries data, and the two balance spinners only when the all-time totals parse.
     */
    public ProgressBar progressTodayCredit,progressTodaysDebit,progressBalanceCredit,progressBalanceDebit;
    public VolleySingleton volleySingleton;
    public View.OnClickListener back_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goBack();
        }
    };
    /**
     * Goes to the home screen when the screen was opened with the fromNotification extra set to
     * true, otherwise just finishes; the exit animation is applied in both cases.
     */
    private void goBack() {

        if (getIntent().getBooleanExtra("fromNotification", false)) {
            NavigationHelper.gotoHomeActivityFromNotificationAndHomeScreenShortcut(getApplicationContext());
        }
        else {
            finish();
        }
        overridePendingTransition(R.anim.out_left,R.anim.out_right);
    }
    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onCreate(Bundle creditAndDebitDashboard) {
        super.onCreate(creditAndDebitDashboard);
        setContentView(R.layout.credit_debit_details_new);
        // The action bar is hidden because the layout has its own toolbar, whose navigation icon
        // runs the same back logic as the back key.
        if(getSupportActionBar()!=null) {
            getSupportActionBar().hide();
        }
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        // This private preferences file holds the auth key read by every request header and the
        // language used for reports.
        sharedPreferences=getApplicationContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE,Context.MODE_PRIVATE);
        Toolbar toolbarCreditDebit= findViewById(R.id.toolbar_credit_debit);
        RelativeLayout todaysCreditRelative=findViewById(R.id.todays_credit_relative);
        RelativeLayout todaysDebitRelative=findViewById(R.id.todays_debit_relative);
        progressTodayCredit=findViewById(R.id.progressbar_todays_credit);
        progressTodaysDebit=findViewById(R.id.progressbar_todays_debit);
        progressBalanceCredit=findViewById(R.id.progressbar_balance_credit);
        progressBalanceDebit=findViewById(R.id.progressbar_balance_debit);
        todaysCreditRelative.setOnClickListener(creditCardListener);
        todaysDebitRelative.setOnClickListener(debitCardListener);
        overridePendingTransition(R.anim.in_left,R.anim.in_right);
        toolbarCreditDebit.setNavigationOnClickListener(back_listener);
        // Views must be bound before any response is handled, because the setters write into these
        // fields without null checks.
        dashViewRegister();
        // Starts the chained load: all-time totals first, then today's totals only after that
        // reply succeeds.
        showTotalCreditDebitValue();
        BackgroundUtils.changeStatusBarColor(R.color.debit_credit_action_col,this);
    }
    /**
     * Opens the detail screen for today's credits, passing type 1 and the string resource id of
     * the credit label (an int, not the text); the debit listener below passes type 2 and the
     * debit label id.
     */
    public View.OnClickListener creditCardListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent gotoTodaysActivity=new Intent(getApplicationContext(),TodaysCreditAndDebitDetailsActivity.class);
            gotoTodaysActivity.putExtra("typeValue",1);
            gotoTodaysActivity.putExtra("statValue",R.string.credit);
            startActivity(gotoTodaysActivity);
        }
    };
    public View.OnClickListener debitCardListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent gotoTodaysDebitActivity=new Intent(getApplicationContext(),TodaysCreditAndDebitDetailsActivity.class);
            gotoTodaysDebitActivity.putExtra("typeValue",2);
            gotoTodaysDebitActivity.putExtra("statValue",R.string.debit);
            startActivity(gotoTodaysDebitActivity);
        }
    };
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item is handled, and true is returned for every item, so no selection
        // reaches the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
                break;
        }
        return true;
    }
    @Override
    public void onResume() {
        super.onResume();
        trackScreenView("TotalDebitAndCreditActivity");
    }
    /**
     * Requests the all-time totals with todayCount=false. On status 200 it fills the total views
     * and then fires the today request; on 422 it toasts the server's message; any other status
     * leaves the spinners running. Each reply goes to showApiError first, whatever its status.
     */
    private void showTotalCreditDebitValue( ){
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.TOTAL_CREDIT_DEBIT);
        customUrlBuilder.addParameter("todayCount", String.valueOf(false));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, customUrlBuilder.getUrlWithParams(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject totalValue) {
                try {
                    showApiError(totalValue);
                    String statusCode = totalValue.getString("statusCode");
                    switch (statusCode) {
                        case "200":
                            JSONObject jsonObject1 = totalValue.getJSONObject("data");
                            setTotalCreditandCreditValue(jsonObject1);
                            // The today request is sent only from here, so if the all-time call
                            // fails or returns a non-200 status, today's values are never loaded.
                            showTodayCreditDebitValue();
                            break;
                        case "422":
                            Toast.makeText(getApplicationContext(), totalValue.getString("message"), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
                catch (Exception e) {
                    // A missing statusCode or data field lands here; the exception is only printed
                    // and the spinners stay visible.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showServerError(error);
            }
        })
            {
                @Override
                public Map<String, String> getHeaders() {
                    // The key is read each time the request is sent, so a key stored after the
                    // screen opened is still used; if none is stored, null is passed to the header
                    // builder.
                    String key=sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY,null);
                    return GetHeaderValue.getHeaderRequest(null, null, null,key );
                }
            };
            volleySingleton.addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Same endpoint with todayCount=true. A 200 reply whose data is null or absent leaves the
     * today spinners showing and the values unset; any other status, including 422, is ignored.
     */
    private void showTodayCreditDebitValue(){
        final CustomUrlBuilder customUrlBuilder=new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.TOTAL_CREDIT_DEBIT);
        customUrlBuilder.addParameter("todayCount",String.valueOf(true));
        JsonObjectRequest todaysCreditCard=new JsonObjectRequest(Request.Method.GET, customUrlBuilder.getUrlWithParams(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject todaysDebitCredit) {
                Log.d("showTodayCreditDebit", "" + todaysDebitCredit);
                showApiError(todaysDebitCredit);
                try{
                    String statusCodeTC_TD=todaysDebitCredit.getString("statusCode");
                    switch (statusCodeTC_TD){
                        case "200":
                            if(!todaysDebitCredit.isNull("data")) {
                                setTodayCreditandCreditValue(todaysDebitCredit.getJSONObject("data"));
                                progressTodayCredit.setVisibility(View.GONE);
                                progressTodaysDebit.setVisibility(View.GONE);
                            }
                            break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showServerError(error);
            }

        }){
            @Override
            public Map<String, String> getHeaders() {
                String key=sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY,null);
                return GetHeaderValue.getHeaderRequest(null, null, null, key);
            }
        };
        volleySingleton.addToRequestQueue(todaysCreditCard);
    }
    // An unauthorized response is passed on to the shared 401 handler
    private void showServerError(VolleyError error){
        // networkResponse is null when no HTTP reply arrived, such as on a timeout or lost
        // connection, so those errors and any status other than 401 do nothing and the spinners
        // keep turning.
        NetworkResponse networkResponse=error.networkResponse;
        if(networkResponse!=null && networkResponse.statusCode==401){
            ServerAuthenticationErrorHandle.getError401.get401Error(this);
        }
    }
    /**
     * Expects data shaped like {"totalCredited": n, "totalDebited": n}; getInt drops decimals, so
     * 1250.75 is shown as the rupee sign and 1250. If either key is missing, the exception ends
     * the method before the views are made visible.
     */
    private void setTotalCreditandCreditValue(JSONObject totalCreditDebitValue){
        try{
            totalCreditTv.setText(ViewConstant.INDIAN_RUPEE+" "+totalCreditDebitValue.getInt("totalCredited"));
            totalDebitTv.setText(ViewConstant.INDIAN_RUPEE+" "+totalCreditDebitValue.getInt("totalDebited"));
            totalCreditTv.setVisibility(View.VISIBLE);
            totalDebitTv.setVisibility(View.VISIBLE);
            progressBalanceDebit.setVisibility(View.GONE);
            progressBalanceCredit.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Today's data nests each amount one level deeper: {"totalCredited": {"totalCredited": n},
     * "totalDebited": {"totalDebited": n}}. A null or absent outer key skips that side and leaves
     * its view unset.
     */
    private void setTodayCreditandCreditValue(JSONObject todaysCreditDebit){
        Log.d("totalValue", "" + todaysCreditDebit);
        try{
            if (!todaysCreditDebit.isNull("totalCredited")) {
                setTodayCredit(todaysCreditDebit.getJSONObject("totalCredited"));
            }
            if (!todaysCreditDebit.isNull("totalDebited")) {
                setTodayDebit(todaysCreditDebit.getJSONObject("totalDebited"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Writes today's credit amount. Both dashboard views are made visible here and again in
     * setTodayDebit, so whichever runs first reveals both.
     */
    private void setTodayCredit(JSONObject totalValue){
        try{
            Log.d("totalValue1",totalValue.toString());
            if(!totalValue.isNull("totalCredited")){
                creditTvDashboard.setText(ViewConstant.INDIAN_RUPEE+" "+totalValue.getInt("totalCredited"));
                creditTvDashboard.setVisibility(View.VISIBLE);
                debitTvDashboard.setVisibility(View.VISIBLE);
            }
            // The two checks are exclusive, so exactly one branch runs; an absent inner key counts
            // as null under isNull and shows 0.
            if(totalValue.isNull("totalCredited")){
                creditTvDashboard.setText(ViewConstant.INDIAN_RUPEE+" "+0);
                creditTvDashboard.setVisibility(View.VISIBLE);
                debitTvDashboard.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Mirror of setTodayCredit for the debit amount, with the same nesting and the same fallback
     * to 0.
     */
    private void setTodayDebit(JSONObject totalValue){
        try{
            Log.d("totalValue1",totalValue.toString());
            if(!totalValue.isNull("totalDebited")){
                debitTvDashboard.setText(ViewConstant.INDIAN_RUPEE+" "+String.valueOf(totalValue.getInt("totalDebited")));
                creditTvDashboard.setVisibility(View.VISIBLE);
                debitTvDashboard.setVisibility(View.VISIBLE);
            }
            if(totalValue.isNull("totalDebited")){
                debitTvDashboard.setText(ViewConstant.INDIAN_RUPEE+" "+0);
                creditTvDashboard.setVisibility(View.VISIBLE);
                debitTvDashboard.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void dashViewRegister() {
        debitTvDashboard = findViewById(R.id.debit_tv_dash_borad);
        creditTvDashboard = findViewById(R.id.credit_tv_dash_borad);
        totalCreditTv = findViewById(R.id.total_credit_tv);
        totalDebitTv = findViewById(R.id.total_debit_tv);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled, and the report starts only when the first result is
        // granted; a denial or an empty result does nothing.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    generatingReports();
                }
                break;
        }
    }
    /**
     * Asks the server to build a report for all customers, adding the stored language (default
     * "en") when StringHelper accepts it. A 200 reply whose data holds a file URL starts a
     * download; null data shows a no-data toast. Errors go to QuietErrorListener, so they never
     * reach showServerError.
     */
    private void generatingReports() {
        final CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.GET_ALL_CUSTOMER_REPORT);
        String selectedLanguage = sharedPreferences.getString("language", "en");
        if (StringHelper.validateWithStringNull(selectedLanguage)) {
            Log.d("selectedLanguageReport", "" + selectedLanguage);
            customUrlBuilder.addParameter("language_type", selectedLanguage);
        }
        JsonObjectRequest reportApi = new JsonObjectRequest(Request.Method.GET, customUrlBuilder.getUrlWithParams(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject reportResponse) {
                showApiError(reportResponse);
                Log.d("reportres", reportResponse.toString());
                try {
                    String statusCode = reportResponse.getString("statusCode");
                    switch (statusCode) {
                        case "200":
                            if (!reportResponse.isNull("data")) {
                                String downloadUrl = reportResponse.get("data").toString();
                                // A new task is made for each report because an AsyncTask instance
                                // can be executed only once.
                                AsyncT downloadTask=new AsyncT();
                                downloadTask.execute(downloadUrl);
                            }else{
                                Toast.makeText(getApplicationContext(),getResources().getString(R.string.nodata),Toast.LENGTH_LONG).show();
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, QuietErrorListener.instance) {
            @Override
            public Map<String, String> getHeaders() {
                String key = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
                return GetHeaderValue.getHeaderRequest(null, null, null, key);
            }
        };
        // One attempt only (zero retries), allowed up to 30000*10 = 300000 ms, that is five
        // minutes, before timing out.
        reportApi.setRetryPolicy(new DefaultRetryPolicy(30000*10, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        volleySingleton.addToRequestQueue(reportApi);
    }
    // Downloads the generated report into the public KhataReports folder
    public class AsyncT extends AsyncTask<String,Void,String> {
        /**
         * dm and uri are assigned in doInBackground, on the worker thread.
         */
        public DownloadManager dm;
        public Uri uri;

        @Override
        public void onPreExecute(){
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.downloadstarted_toast_txt),Toast.LENGTH_LONG).show();
        }

        @Override
        public String  doInBackground(String... params) {
            // The file name starts with a day, abbreviated month and year stamp in the default
            // locale, so two reports of the same type made on one day get the same target name.
            SimpleDateFormat currentDate = new SimpleDateFormat("dd-MMM-yyyy");
            Date todayDate = new Date();
            String dateStamp = currentDate.format(todayDate);
            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File(sdCard, "KhataReports");
            // Failure to create the folder is only logged; the download is still enqueued, since
            // the DownloadManager destination below names the same public folder.
            if (!dir.exists() && !dir.mkdirs()) {
                Log.d("App", "failed to create directory");
            }
            dm = (DownloadManager) getApplicationContext().getSystemService(DOWNLOAD_SERVICE);
            uri = Uri.parse(params[0]);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // The file type is chosen by whether the last URL path segment contains ".xlsx" or
            // ".pdf", with xlsx checked first; a URL matching neither is enqueued with no
            // destination, title or MIME type set.
            if (uri.getLastPathSegment().contains(".xlsx")) {
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .setAllowedOverRoaming(false)
                        .setTitle("")
                        .setDescription("Downloading Khata Report, please wait")
                        .setDestinationInExternalPublicDir("KhataReports", dateStamp + " Report" + ".xlsx")
                        .setMimeType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            } else if (uri.getLastPathSegment().contains(".pdf")) {
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .setAllowedOverRoaming(false)
                        .setTitle("")
                        .setDescription("Downloading Khata Report, please wait")
                        .setDestinationInExternalPublicDir("KhataReports", dateStamp + " Report" + ".pdf")
                        .setMimeType("application/pdf");
            }
            // enqueue only hands the job to the system, so doInBackground returns right away with
            // the URL.
            dm.enqueue(request);
            return params[0];
        }

        public void showDownloadSuccess() {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.downloadsuccess), Toast.LENGTH_LONG).show();
        }

        /**
         * Runs once the job is enqueued, not when the file finishes, so the success toast can show
         * while the download is still in progress.
         */
        @Override
        public void  onPostExecute(String result) {
            showDownloadSuccess();
        }
    }
}
