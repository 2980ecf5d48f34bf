/*
 * Asks the server for a transaction report and, on success, downloads the returned PDF to a folder
 * on external storage in the background. The download button calls getPdfUrl, which sends a POST
 * with the stored auth key. A 200 reply passes the file address to DownloadFile, which saves the
 * file and reports the result in a toast. The view button loads one fixed PDF address through an
 * online document viewer page in the WebView. MyBrowser keeps any further navigation inside that
 * WebView.
 */
package daldatix.khataforbusiness.acticvity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.FileDownloader;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DownloadPdfActivity extends CustomAppActivity {

    public Button button1, button2;
    public VolleySingleton volleySingleton;
    public SharedPreferences sharedPreferences;
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_pdf);

        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        // getHeaders reads authKey from this "khataBusiness" file on every request.
        sharedPreferences = getApplicationContext().getSharedPreferences(
                "khataBusiness", Context.MODE_PRIVATE);

        button1 = findViewById(R.id.download_pdf);
        button2 = findViewById(R.id.view_pdf);
        button1.setOnClickListener(buttonClickListner);
        button2.setOnClickListener(viewPdfListner);

        webView = findViewById(R.id.webView1);
        webView.setWebViewClient(new MyBrowser());
    }

    public View.OnClickListener buttonClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starts the report request. Its reply downloads the report.
            getPdfUrl();
        }
    };

    public View.OnClickListener viewPdfListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = "https://reports.example/shop-reports/Nov,11201706:00PM(Test_shop).sTransactions_Report.pdf";
            // The PDF address is appended without encoding as the viewer page's url query
            // parameter.
            String url1 = "http://docs.google.com/gview?embedded=true&url=" + url;
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url1);
        }
    };

    public class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every navigated address in this same WebView and returns true, so the system
            // does not hand it to another app.
            view.loadUrl(url);
            return true;
        }
    }

    private void getPdfUrl() {
        // Indeterminate and not cancelable by the user. It is dismissed in both the success and
        // the error callback.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.add_customer_pb), true);

        CustomUrlBuilder urlBuilder = new CustomUrlBuilder();
        urlBuilder.setUrl(ServiceApi.GENRATE_TXN_REPORT );
        // Both values go in the query string. The POST body is empty because the JSON argument
        // below is null.
        urlBuilder.addParameter("fileType", Integer.toString(2));
        urlBuilder.addParameter("frequencyType", Integer.toString(3));
        final String url = urlBuilder.getUrlWithParams();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                Log.d("response", response.toString());
                try {
                    // The JSON statusCode field decides what happens. Any code other than 200 or
                    // 422 leaves the screen without feedback. A missing key throws, and the catch
                    // turns that into a failure toast.
                    String responseString = response.getString("statusCode");
                    switch (responseString) {

                        case "200":
                            String pdfUrl = response.getString("data");
                            // The file name is the text after the last slash, e.g.
                            // ".../reports/a.pdf" gives "a.pdf". If there is no slash, lastIndexOf
                            // gives -1 and the whole address is used as the name.
                            new DownloadPdfActivity.DownloadFile().execute(pdfUrl, pdfUrl.substring(pdfUrl.lastIndexOf('/') + 1));
                            break;

                        case "422":
                            Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_LONG).show();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Download PDF failed", Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors only close the progress dialog. No message is shown.
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                // If no authKey is stored, this header's value in the map is null.
                headers.put("authKey", sharedPreferences.getString("authKey", null));
                return headers;
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    public class DownloadFile extends AsyncTask<String, Void, Void> {

        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask runs onPostExecute on the
         * main thread after the background step returns. It stays false when file creation throws.
         */
        private boolean downloaded;

        @Override
        public Void doInBackground(String... strings) {
            String fileUrl = strings[0];
            String fileName = strings[1];
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File folder = new File(extStorageDirectory, "PDF DOWNLOAD");
            // The result of mkdir is ignored, so an existing folder is simply reused.
            folder.mkdir();

            File pdfFile = new File(folder, fileName);

            try {
                // An existing file with the same name makes createNewFile return false, not throw,
                // so it is still handed to the downloader. Only an exception ends the task here.
                pdfFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            downloaded = FileDownloader.downloadFile(fileUrl, pdfFile);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Reports whether the background step saved the whole file.
            if (downloaded) {
                Toast.makeText(getApplicationContext(), "Download PDf successfully", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Download PDF failed", Toast.LENGTH_SHORT).show();
            }
            Log.d("Download complete", "----------");
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }
    }
}
