/*
 * Shows the payment options a user can pay through and starts a payment with the one they tap.
 * onCreate builds the adapter over paymentPortalList, binds the views, then sends one GET whose
 * response appends a PaymentPortal for each entry of its data array and refreshes the adapter. The
 * click listener indexes that same list, so tap position i maps to the portal at index i. A tap
 * sends a POST built from the launching intent's extras to the portal's relative URL. A 200 reply
 * hands the returned page URL and order id to WebViewActivity, and both requests carry the stored
 * auth key in their headers.
 */
package daldatix.khataforbusiness.acticvity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.adapter.PaymentPortalAdapter;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.Logger;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.response.PaymentPortal;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentPortalListActivity extends CustomAppActivity {

    public ProgressBar progressBar;
    public ListView listView;
    /**
     * Backing list shared by the adapter and the item click listener; only the GET response fills
     * it, so taps are matched against it by position.
     */
    public List<PaymentPortal> paymentPortalList;
    public RelativeLayout relativeLayout;
    public VolleySingleton volleySingleton;
    public SharedPreferences sharedPreferences;
    public PaymentPortalAdapter paymentPortalAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_portal_list);

        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        sharedPreferences = getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);

        paymentPortalList = new ArrayList<>();

        if(getSupportActionBar()!= null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Payment via...");
        }

        paymentPortalAdapter = new PaymentPortalAdapter(paymentPortalList);
        // Must run before setAdapter on the next line, because this call is what assigns listView;
        // swapping them would call setAdapter on null.
        layoutSettingsAndListeners();
        listView.setAdapter(paymentPortalAdapter);
        // Called only here, so the list is filled once per activity instance; the response appends
        // to the list without clearing it first.
        getPaymentPortalList();

    }
    private void layoutSettingsAndListeners() {
        relativeLayout = findViewById(R.id.payment_portal_relative);
        progressBar = findViewById(R.id.progress_payment_portals);
        listView = findViewById(R.id.list_payment_portals);
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            //open gateway;
            callApiUrl(paymentPortalList.get(i).getUrl());
        });
    }

    private void getPaymentPortalList() {

        // The bar stays visible until one of the two listeners below hides it and reveals the
        // layout.
        progressBar.setVisibility(View.VISIBLE);

        JsonObjectRequest updatePtrRequest = new JsonObjectRequest(
                Request.Method.GET, ServiceApi.PAYMENT_PORTAL_LIST,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("getPaymentPortalList", "onResponse: "+response );

                        progressBar.setVisibility(View.GONE);
                        relativeLayout.setVisibility(View.VISIBLE);

                        showApiError(response);
                        // A missing key in any entry throws and ends the loop; entries already
                        // added stay in the list, but the jump to the catch also skips the adapter
                        // refresh below.
                        try{

                            // Any status other than 200 skips parsing and leaves the list empty,
                            // yet the adapter is still refreshed.
                            if("200".equals(response.getString("statusCode"))){

                                JSONArray jsonArray = response.getJSONArray("data");
                                for(int i=0; i<jsonArray.length(); i++){
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String name = jsonObject.getString("name");
                                    String apiUrl = jsonObject.getString("apiUrl");
                                    String imgUrl = jsonObject.getString("imgUrl");
                                    String message = jsonObject.getString("message");

                                    PaymentPortal paymentPortal = new PaymentPortal(name, apiUrl, imgUrl, message);
                                    paymentPortalList.add(paymentPortal);

                                }

                                Logger.log(getApplicationContext(), ""+paymentPortalList.size());

                            }
                            if (paymentPortalAdapter != null) {
                                paymentPortalAdapter.notifyDataSetChanged();
                            }
                        }catch (Exception ex){ex.printStackTrace();}


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network or HTTP failure the layout is still revealed, with the list empty.
                progressBar.setVisibility(View.GONE);
                relativeLayout.setVisibility(View.VISIBLE);

                Log.d("getPaymentPortalList", "error: ");
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                // Only the last argument is filled: the auth key saved in preferences, or null
                // when none has been stored.
                return GetHeaderValue.getHeaderRequest(null,
                        null,
                        null,
                        sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(updatePtrRequest);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, so all menu selections count as handled; only the up arrow
        // closes the screen.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return true;
    }

    private void callApiUrl(String url) {
        // The dialog stays up until one of the two listeners of the POST dismisses it.
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.process));
        pDialog.show();

        // The portal's url is appended to the base as it stands; with a url of "pay/x" the POST
        // goes to the base followed by pay/x.
        String URL_API = ServiceApi.URL_USED_FOR_RETROFIT+url;

        JSONObject jsonparams = new JSONObject();
        try {
            // The forFeature extra, false when absent, picks the body shape. True sends
            // forFeature, featureCredits from smsCount and featureType 1. False sends forFeature,
            // mid, periodType 1, period and pricing from totalPriceS. A string extra that is
            // absent is passed as null, and JSONObject.put drops the key in that case.
            jsonparams.put("forFeature", getIntent().getBooleanExtra("forFeature", false));
            if (getIntent().getBooleanExtra("forFeature", false)) {
                jsonparams.put("featureCredits", getIntent().getStringExtra("smsCount"));
                jsonparams.put("featureType", 1);
            } else {
                jsonparams.put("mid", getIntent().getStringExtra("mid"));
                jsonparams.put("periodType", Integer.parseInt("1"));
                jsonparams.put("period", getIntent().getStringExtra("period"));
                jsonparams.put("pricing", getIntent().getStringExtra("totalPriceS"));
            }
        } catch (Exception ex){ ex.printStackTrace(); }

        Logger.log(this.getApplicationContext(), "URL_API"+URL_API);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL_API, jsonparams,
                response -> {
                    Logger.log(this.getApplicationContext(), "callApiUrl "+ response);
                    // The reply can arrive after the user has left, when the dialog's window may
                    // be gone, so the dismiss is skipped once the activity is finishing.
                    if (!isFinishing()) {
                        pDialog.dismiss();
                    }
                    showApiError(response);

                    try {

                        // Only a 200 reply opens the payment page; any other status leaves the
                        // user on the list.
                        if ("200".equals(response.getString("statusCode"))) {
                            JSONObject jsonObject = response.getJSONObject("data");
                            String urls = jsonObject.getString("url");
                            String orderIds = jsonObject.getString("order_id");

                            // The page URL and order id are passed under the keys int_url and
                            // order_id.
                            Intent i= new Intent(getApplicationContext(), WebViewActivity.class);
                            i.putExtra("int_url", urls);
                            i.putExtra("order_id", orderIds);
                            startActivity(i);
                        }

                    } catch (Exception ex) { ex.printStackTrace(); }

                },
                error -> {
                    if (!isFinishing()) {
                        pDialog.dismiss();
                    }
                    Logger.log(getApplicationContext(), "callApiUrl_err "+ error);
                }
        ){
            @Override
            public Map<String, String> getHeaders() {
                // Uses the same header set as the list request, so both calls send the stored key.
                return GetHeaderValue.getHeaderRequest(null, null, null,
                        sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

}
