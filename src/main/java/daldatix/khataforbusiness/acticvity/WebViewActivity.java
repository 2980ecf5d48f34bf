/*
 * Hosts a payment flow in web views. The page named by the "int_url" extra loads into the main web
 * view, and any pop-up window that page opens is hosted in a second web view driven by
 * RazorPayWebViewClient. When the main view navigates to a URL containing "payment-confirm", or
 * the pop-up reaches one containing "failed", confirmPaymentStatus asks the server for the result
 * of the "order_id" extra. A 200 status makes getResponseForPayments copy the order into the
 * activity's fields, and settingResponse then passes those fields as extras to the order details
 * screen.
 */
package daldatix.khataforbusiness.acticvity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends CustomAppActivity {

    /**
     * newWebView is replaced by a fresh view on each pop-up, so RazorPayWebViewClient always hides
     * the current pop-up.
     */
    public WebView webvieww, newWebView;

    public VolleySingleton volleySingleton;
    public SharedPreferences sharedPreferences;
    /**
     * Stays null until the first navigation passes through shouldOverrideUrlLoading of the inner
     * WebViewClient, which then sets it from the view.
     */
    public String PageURL;

    /**
     * Filled from the "data" object of a 200 payment response and forwarded unchanged as intent
     * extras.
     */
    public String orderId, orderDate, paymentMode, serviceTax, discountPrice, transactionFees, finalPrice, priceInWords, invoiceUrl;
    /**
     * When the order has several items, these end up holding only the last item's values, because
     * each loop pass overwrites them.
     */
    public String plan, validityPeroid, validityCount, price, total;
    public boolean successStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        // Hiding the action bar lets the payment page fill the screen.
        if(getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        volleySingleton = VolleySingleton.getInstance(this.getApplicationContext());
        // The auth token sent with the payment status request is read from these preferences.
        sharedPreferences = getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, 0);

        webvieww = findViewById(R.id.webview);
        // Gives newWebView a non-null value before any pop-up exists, so the setVisibility call in
        // RazorPayWebViewClient has a view to act on.
        newWebView = new WebView(this);

        WebSettings wsettingsiie1 = webvieww.getSettings();

        wsettingsiie1.setLoadWithOverviewMode(true);

        wsettingsiie1.setPluginState(WebSettings.PluginState.ON);
        wsettingsiie1.setJavaScriptEnabled(true);


        wsettingsiie1.setLoadWithOverviewMode(true);
        wsettingsiie1.setDomStorageEnabled(true);

        wsettingsiie1.setLoadsImagesAutomatically(true);
        wsettingsiie1.setAllowContentAccess(true);
        wsettingsiie1.setJavaScriptCanOpenWindowsAutomatically(true);
        webvieww.setScrollbarFadingEnabled(false);
        wsettingsiie1.setPluginState(WebSettings.PluginState.ON);

        wsettingsiie1.setUserAgentString("hcapp");
        wsettingsiie1.setAllowFileAccess(true);
        wsettingsiie1.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Cached copies are used when present, even if stale, and the network is used otherwise;
        // the clearCache call below empties that cache each time the activity is created.
        wsettingsiie1.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        wsettingsiie1.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        wsettingsiie1.setUseWideViewPort(true);
        wsettingsiie1.setAllowUniversalAccessFromFileURLs(false);
        wsettingsiie1.setAllowFileAccessFromFileURLs(false);
        // Together with JavaScript window opening, this sends the page's new-window requests to
        // onCreateWindow below instead of loading them in place.
        wsettingsiie1.setSupportMultipleWindows(true);
        wsettingsiie1.setSaveFormData(true);

        webvieww.clearCache(true);
        webvieww.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wsettingsiie1.setEnableSmoothTransition(true);


        // WebViewClient here resolves to the inner class below, not the platform class, so the
        // main view's navigation goes through its payment-confirm check.
        webvieww.setWebViewClient(new WebViewClient());

        try {
            webvieww.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

                    Log.d("onCreateWindow", "onCreateWindow: ");
                    // Each pop-up window opens in a new newWebView, as a web view hosts one window
                    newWebView = new WebView(WebViewActivity.this);
                    WebSettings wsettingsiie1 = newWebView.getSettings();
                    wsettingsiie1.setJavaScriptEnabled(true);
                    wsettingsiie1.setSupportZoom(true);
                    wsettingsiie1.setBuiltInZoomControls(true);

                    wsettingsiie1.setPluginState(WebSettings.PluginState.ON);
                    wsettingsiie1.setSupportMultipleWindows(true);

                    wsettingsiie1.setLoadWithOverviewMode(true);
                    wsettingsiie1.setAllowUniversalAccessFromFileURLs(false);
                    wsettingsiie1.setAllowFileAccessFromFileURLs(false);
                    wsettingsiie1.setEnableSmoothTransition(true);
                    wsettingsiie1.setJavaScriptCanOpenWindowsAutomatically(true);

                    // Adding the pop-up as a child of the main web view draws it over the page.
                    view.addView(newWebView);
                    // The platform hands the new window over through this message: setWebView
                    // names the view that receives the pop-up content, and sendToTarget delivers
                    // it; returning true below reports that a window was created.
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(newWebView);
                    resultMsg.sendToTarget();


                    newWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            Log.d("newurlpay", "2"+url);
                            view.loadUrl(url);
                            return true;
                        }
                    });
                    // The pop-up's navigation is then watched by RazorPayWebViewClient for a
                    // failed payment.
                    newWebView.setWebViewClient(new RazorPayWebViewClient());

                    return true;
                }
            });
        } catch (Exception ex) {
            Log.d("onCreateWindow", "Exception: " + ex);
        }
        // Only the starting page comes from the intent here; the order_id and fromSMSPurchase
        // extras are read later, when the payment result arrives.
        webvieww.loadUrl(getIntent().getStringExtra("int_url"));
        Log.d("url_is_url: ", getIntent().getStringExtra("int_url") + "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the screen name for analytics every time the activity comes back to the foreground.
        CustomAppActivity.trackScreenView("WebViewActivity");
    }

    /**
     * Watches navigation inside the pop-up window. It lets the pop-up load every URL itself and
     * only looks for a failed payment.
     */
    public class RazorPayWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("newurlpay", "1"+ url);
            // Example: a redirect whose URL contains "failed" hides both web views and fetches the
            // order's result, so the details screen shows the outcome; the pop-up still loads that
            // URL because false is returned.
            if (url.contains("failed")) {
                newWebView.setVisibility(View.GONE);
                webvieww.setVisibility(View.GONE);
                confirmPaymentStatus(getIntent().getStringExtra("order_id"));
            }
            return false;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("newurlpay", "3 Finished " + url);
            super.onPageFinished(view, url);
        }

        // Tells the user of an SSL error; the page is never loaded past it
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
            builder.setMessage("SSl Certifacate Error");
            builder.setNegativeButton("cancel", (dialog, which) -> handler.cancel());
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }


    /**
     * Inside this activity the unqualified name WebViewClient means this class, so the anonymous
     * client in onCreateWindow extends it rather than the platform class.
     */
    public class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("url_is_PageURL: ", "" + PageURL + " url " + url);
            // The view loads the URL itself, and returning true stops the platform from also
            // loading the original navigation.
            view.loadUrl(url);
            PageURL = view.getUrl();
            // The check runs on the URL the view reports after loadUrl, not on the url argument.
            if (PageURL.contains("payment-confirm")) {
                confirmPaymentStatus(getIntent().getStringExtra("order_id"));
            }
            // Return false if you want your handler to be called.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("url_is_PageURL: 122", url + " url");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * Builds a GET URL with order_id as a query parameter and sends it through the shared Volley
     * queue with an auth header. The "statusCode" field of the JSON body, not the HTTP status,
     * decides what happens next.
     */
    private void confirmPaymentStatus(String order_id) {

        CustomUrlBuilder urlBuilder = new CustomUrlBuilder();
        Log.d("order_id", "confirmPaymentStatus " + order_id);
        urlBuilder.setUrl(ServiceApi.GET_PAYMENT_RESPONSE);
        urlBuilder.addParameter("order_id", order_id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                urlBuilder.getUrlWithParams(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String url_is_backendres = "";
                Log.d("url_is_backendres: ", url_is_backendres + response);
                try {
                    showApiError(response);
                    // "200" hands the data object on, "422" shows the server's message as a toast,
                    // and any other code does nothing. JSON errors, including a missing key inside
                    // getResponseForPayments, are caught below and only printed, so no screen
                    // change happens.
                    switch (response.getString("statusCode")) {
                        case "200":
                            getResponseForPayments(response.getJSONObject("data"));
                            break;
                        case "422":
                            Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_LONG).show();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showServerError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // With no stored token this passes null on to the header builder as it is.
                String authToken = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY,null);
                return GetHeaderValue.getHeaderRequest(null,null,null,authToken);
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Reads every field with getString or getBoolean, so a missing key throws JSONException before
     * settingResponse runs, and the caller only prints it.
     */
    private void getResponseForPayments(JSONObject response) throws JSONException {
        Log.d("url_is_backendres1: ", "url_is_backendres1");
        orderId = response.getString("orderId");
        orderDate = response.getString("orderDate");
        paymentMode = response.getString("payment_mode");
        serviceTax = response.getString("serviceTax");
        discountPrice = response.getString("discount_price");
        transactionFees = response.getString("transactionFees");
        finalPrice = response.getString("finalPrice");
        priceInWords = response.getString("price_in_words");
        successStatus = response.getBoolean("successStatus");
        invoiceUrl = response.getString("invoice_url");

        // Only successful payments are logged as analytics events; failed ones still reach
        // settingResponse and open the details screen.
        if(response.getBoolean("successStatus")){
            FirebaseEvent.setFirebaseEvent("ViewType","response","PAYMENT_SUCCESSFUL",getApplicationContext());
            trackEvent("ViewType","PAYMENT_SUCCESSFUL", "WebViewActivity");
        }

        // Example: with items [A, B], plan and the other item fields end up holding B's values;
        // with an empty array they keep whatever they held before, which is null on the first
        // call.
        JSONArray paymentOrderItemsResponses = response.getJSONArray("paymentOrderItemsResponses");
        for (int i = 0; i < paymentOrderItemsResponses.length(); i++) {
            JSONObject planObject = paymentOrderItemsResponses.getJSONObject(i);
            plan = planObject.getString("item");
            validityPeroid = planObject.getString("validityPeriod");
            validityCount = planObject.getString("validityCount");
            price = planObject.getString("price");
            total = planObject.getString("totalPrice");
        }

        // settingResponse reads the fields just assigned, so it has to run after all of them are
        // set.
        settingResponse();

    }

    private void settingResponse() {
        Log.d("url_is_backendres2: ", "url_is_backendres1");
        Intent intent = new Intent(getApplicationContext(), OrderDetailsAfterPaymentBeingDoneActivity.class);
        // The fromSMSPurchase flag from the launching intent is passed on as SMSPurchased, and is
        // false when it was absent.
        intent.putExtra("SMSPurchased", getIntent().getBooleanExtra("fromSMSPurchase", false));
        intent.putExtra("orderDate", orderDate);
        intent.putExtra("orderId", orderId);
        intent.putExtra("paymentMode", paymentMode);
        intent.putExtra("serviceTax", serviceTax);
        intent.putExtra("discountPrice", discountPrice);
        intent.putExtra("transactionFees", transactionFees);
        intent.putExtra("finalPrice", finalPrice);
        intent.putExtra("priceInWords", priceInWords);
        intent.putExtra("successStatus", successStatus);
        intent.putExtra("invoiceUrl", invoiceUrl);
        intent.putExtra("plan", plan);
        intent.putExtra("validityPeroid", validityPeroid);
        intent.putExtra("validityCount", validityCount);
        intent.putExtra("price", price);
        intent.putExtra("total", total);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    /**
     * Only an HTTP 401 is acted on, through the shared authentication handler; other errors, or
     * errors with no network response, produce no message.
     */
    private void showServerError(VolleyError error) {
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null && networkResponse.statusCode == 401) {
            ServerAuthenticationErrorHandle.getError401.get401Error(this);
        }
    }
}
