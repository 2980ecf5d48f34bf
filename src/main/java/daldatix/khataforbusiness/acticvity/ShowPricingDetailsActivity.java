/*
 * Shows the price of a plan for a validity period the user picks, and hands that choice on to
 * payment. onCreate prepares the offer list and its adapter, the Volley queue and the shared
 * preferences, then XMLConfig wires the views and fills the month spinner from a raw JSON
 * resource, and getFireBaseOffers loads the horizontal offer strip. Each selection the spinner
 * reports runs changePriceDetails, which posts to the pricing endpoint and writes the price,
 * discount and final price into the views and into totalPriceS. The pay button reads the same
 * spinner position and passes the period code and totalPriceS to the payment portal list. The two
 * month lists are parallel and share their index with the spinner position, so all three must stay
 * in the same order.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.adapter.PlanDetailsAdapter;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.response.PlanResponse;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.ViewConstant;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowPricingDetailsActivity extends CustomAppActivity {

    public Spinner spin;
    public TextView needHelpTv;
    public VolleySingleton volleySingleton;
    public TextView packageNameTv;
    public TextView basePrice;
    public TextView discountPrice;
    public TextView totalPrice;
    public TextView validity;
    public Button payTMBtn;
    public SharedPreferences sharedPreferences;
    public ProgressDialog progress;
    /**
     * Holds the last final_price string from a pricing response. It stays null until a status 200
     * reply with pricing arrives, and it is passed on as is when paying.
     */
    public String totalPriceS = null;
    /**
     * Read buffer for addItems. The loop keeps reading while this is not null, so it starts as an
     * empty string rather than null.
     */
    public String line = "";
    public String MonthValue;
    public String monthValidity = "";
    public String data = "";
    public String dataParsed_month_value, dataParsed_month_validity;
    public ProgressDialog progressDialog;
    /**
     * Parallel to arrayList_MonthValidity: entry i is the period code sent to the server, and
     * entry i of the other list is the label shown at spinner position i.
     */
    public ArrayList<String> arrayList_MonthValue;
    public ArrayList<String> arrayList_MonthValidity;
    public RecyclerView recyclerView;
    public List<PlanResponse> planResponseList;
    public PlanDetailsAdapter planDetailsAdapter;
    /**
     * Scratch fields that changePriceDetails, the pay listener and getCCAVENUPaymentDetails each
     * overwrite from the current spinner position before use.
     */
    public int position;
    public String monthNamePositionCode;

    private void XMLConfig() {

        packageNameTv = findViewById(R.id.package_name_tv);
        basePrice = findViewById(R.id.amount_tv);
        discountPrice = findViewById(R.id.discount_amount);
        totalPrice = findViewById(R.id.total_amount_tv);
        validity = findViewById(R.id.validity);
        payTMBtn = findViewById(R.id.pay_with_paytm_btn);
        needHelpTv = findViewById(R.id.need_help_tv);
        recyclerView = findViewById(R.id.recycler_offer);

        needHelpTv.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), FaqSActivity.class)));
        payTMBtn.setOnClickListener(paytmListner);

        spin = findViewById(R.id.monthSpinner);

        // The listener ignores the reported index and re-reads the spinner position inside
        // changePriceDetails.
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                changePriceDetails();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // addItems on the Spinner.
        addItems();
        // Must run after addItems, because it indexes arrayList_MonthValidity by the spinner
        // position; the "validityPeriod" extra (months) picks the entry one below it, "1 Month" first.
        setValue();
        // The adapter must already be built in onCreate; the list behind it is filled later by
        // getFireBaseOffers.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(planDetailsAdapter);
    }

    /**
     * Builds both month lists from the "months" array in the raw resource and binds the labels to
     * the spinner.
     */
    private void addItems() {
        arrayList_MonthValue = new ArrayList<String>();
        arrayList_MonthValidity = new ArrayList<String>();

        try {
            // get input stream
            InputStream inputStream = getResources().openRawResource(R.raw.validity_month);
            // create a buffered reader
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            //check to ensure end of file.
            while (line != null) {
                line = reader.readLine();
                // Text is concatenated without separators, which is enough for a JSON document.
                data = data + line;
            }
            reader.close();

            JSONObject object = new JSONObject(String.valueOf(data));
            JSONArray jsonArray = object.getJSONArray("months");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                MonthValue = jsonObject.getString("month_value");
                dataParsed_month_value = MonthValue;
                monthValidity = jsonObject.getString("month_validity");
                dataParsed_month_validity = monthValidity;
                arrayList_MonthValue.add(dataParsed_month_value);
                arrayList_MonthValidity.add(dataParsed_month_validity);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        ArrayAdapter adapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item, arrayList_MonthValidity);
        adapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(adapter);
    }

    /**
     * Starts the payment portal list with the selected period code, forFeature false, the last
     * fetched final price, and the caller's "uid" extra renamed to "mid".
     */
    public View.OnClickListener paytmListner = view -> {
        FirebaseEvent.setFirebaseEvent("ViewType", "button", "PAY_VIA_CCAVE_CLICKED", getApplicationContext());
        Intent intent = new Intent(getApplicationContext(), PaymentPortalListActivity.class);
        position = spin.getSelectedItemPosition();
        // If no month entries were parsed, the position is invalid and get throws here.
        monthNamePositionCode = arrayList_MonthValue.get(position);
        intent.putExtra("period", monthNamePositionCode);
        intent.putExtra("forFeature", false);
        intent.putExtra("totalPriceS", totalPriceS);
        intent.putExtra("mid", getIntent().getStringExtra("uid"));
        startActivity(intent);
    };

    /**
     * Shows a blocking dialog, then posts uid, period_type 1 and the selected period code as a
     * string. The reply fills the price views.
     */
    private void changePriceDetails() {
        progress = ProgressDialog.show(this, "", "" + getResources().getString(R.string.process), true);
        JSONObject json = new JSONObject();
        try {
            json.put("uid", getIntent().getStringExtra("uid"));
            // The value always parses to the integer 1.
            json.put("period_type", Integer.parseInt("1"));
            position = spin.getSelectedItemPosition();
            monthNamePositionCode = arrayList_MonthValue.get(position);
            json.put("period", "" + monthNamePositionCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                ServiceApi.GET_PRICE,
                json,
                response -> {
                    if (progress != null) {
                        progress.dismiss();
                    }
                    Log.d("changePriceDetails", "" + response);
                    // Runs for every reply, before the status switch.
                    showApiError(response);
                    String statusCode = null;
                    try {
                        statusCode = response.getString("statusCode");

                        switch (statusCode) {

                            case "200":
                                // getJSONObject throws when "data" or "pricing" is missing. The
                                // catch below then swallows that, and the previous prices stay on
                                // screen.
                                if (response.getJSONObject("data").getJSONObject("pricing") != null) {
                                    setValueFromServer(response.getJSONObject("data").getJSONObject("pricing"));
                                }
                                break;
                            // The server's message is toasted as is. Status codes other than 200
                            // and 422 are ignored.
                            case "422":

                                Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                                break;

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    if (progress != null) {
                        progress.dismiss();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // The header value comes from the stored auth key and is null when none has been
                // saved.
                params.put(SharedPreferencesConstant.AUTHKEY_KEY, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));

                return params;
            }
        };

        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Posts mid, periodType 1, the period as an integer and the last final price. A 200 reply with
     * a non-null data object opens the payment web page with its url and order id.
     */
    private void getCCAVENUPaymentDetails() {
        final ProgressDialog loadingDialog = ProgressDialog.show(this, "", "" + getResources().getString(R.string.add_customer_pb), true);
        JSONObject json = new JSONObject();
        try {
            json.put("mid", getIntent().getStringExtra("uid"));
            json.put("periodType", Integer.parseInt("1"));
            position = spin.getSelectedItemPosition();
            monthNamePositionCode = arrayList_MonthValue.get(position);
            // Unlike changePriceDetails, the period code is parsed to an int here. A non-numeric
            // code throws, so "pricing" is never put.
            json.put("period", Integer.parseInt(monthNamePositionCode));
            json.put("pricing", totalPriceS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Log.d("jsonis", "" + json);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                ServiceApi.GET_PAYMENT_DETAILS,
                json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("response_PaymentDetails", "" + response);
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        showApiError(response);
                        String statusCode = null;
                        try {
                            statusCode = response.getString("statusCode");

                            switch (statusCode) {

                                case "200":
                                    if (!response.isNull("data")) {
                                        String int_url = response.getJSONObject("data").getString("url");
                                        String orderId = response.getJSONObject("data").getString("order_id");
                                        sendPaymentValueToWebView(int_url, orderId);
                                    }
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
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Errors without an HTTP response, such as timeouts, close the dialog silently.
                if (error.networkResponse != null) {
                    if (error.networkResponse.data != null) {
                        switch (error.networkResponse.statusCode) {

                            // For a 404 whose body is JSON with a "message", that text is toasted
                            // first. The generic error-code toast below follows it, so two toasts
                            // appear.
                            case 404:
                                String responseBody = new String(error.networkResponse.data);
                                String trimmedNetMsg = trimMessage(responseBody, "message");
                                if (trimmedNetMsg != null) {
                                    displayMessage(trimmedNetMsg);
                                }

                                break;
                        }
                    }
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorCode) + " " + error.networkResponse.statusCode, Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null, null,sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY,
                        null));
            }
        };

        volleySingleton.addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Fetches the offer array with a GET and appends the entries whose showOffer is true to the
     * list the adapter already holds, then refreshes it.
     */
    private void getFireBaseOffers() {
        final JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(
                ServiceApi.PLAN_OFFERS_LIST,
                response -> {
                    Log.d("planOffersResp", " response " + response);
                    if (response != null) {
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = response.getJSONObject(i);
                                Log.d("jsonSmsLang", " loop " + jsonObject);
                                PlanResponse planResponse = new PlanResponse();
                                planResponse.setOfferImage(jsonObject.getString("offerImage"));
                                if (jsonObject.getBoolean("showOffer")) {
                                    // The object is added before its remaining fields are set.
                                    // Because the list keeps the same reference, the added entry
                                    // still receives the descriptions and dialog flag.
                                    planResponseList.add(planResponse);
                                }
                                planResponse.setOfferShortDescription(jsonObject.getString("offerShortDescription"));
                                planResponse.setOfferLongDescription(jsonObject.getString("offerLongDescription"));
                                planResponse.setShowDialogOnClick(jsonObject.getBoolean("showDialogOnClick"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        planDetailsAdapter.notifyDataSetChanged();
                    }
                },
                error -> {
                    Log.d("jsonDbResp", " error " + error);
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null, null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY,
                        null));
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Opens the in-app web view on the payment URL and passes the order id along.
     */
    private void sendPaymentValueToWebView(String int_url, String orderId) {
        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
        intent.putExtra("int_url", int_url);
        intent.putExtra("order_id", orderId);
        startActivity(intent);
    }

    /**
     * Shows the package name extra and preselects the spinner. With no "validityPeriod" extra the
     * default 1 selects position 0.
     */
    private void setValue() {
        packageNameTv.setText(getIntent().getStringExtra("packageName"));
        spin.setSelection(getIntent().getIntExtra("validityPeriod", 1) - 1);
        validity.setText(arrayList_MonthValidity.get(spin.getSelectedItemPosition()));
    }

    /**
     * Prices are shown as received. For example, a price of "499" becomes INDIAN_RUPEE + "499 /-".
     */
    private void setValueFromServer(JSONObject offerObject) {
        try {
            basePrice.setText(ViewConstant.INDIAN_RUPEE + offerObject.getString("price") + " /-");
            discountPrice.setText(ViewConstant.INDIAN_RUPEE + offerObject.getString("discount") + " /-");
            totalPrice.setText(ViewConstant.INDIAN_RUPEE + offerObject.getString("final_price") + " /-");
            validity.setText(arrayList_MonthValidity.get(spin.getSelectedItemPosition()));

            // This is assigned last, so if an earlier getString throws, some views may already be
            // updated while totalPriceS keeps its older value.
            totalPriceS = offerObject.getString("final_price");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void displayMessage(String displayMessage) {
        Toast.makeText(getApplicationContext(), displayMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Parses a JSON body and returns the string under the key. It returns null when the body is
     * not JSON or the key is absent.
     */
    public String trimMessage(String json, String key) {
        String trimmedString = null;

        try {
            JSONObject error_Jsonobject = new JSONObject(json);
            trimmedString = error_Jsonobject.getString(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return trimmedString;
    }

    @Override
    public void onBackPressed() {
        finish();
        // The exit animation is applied after finish so it plays on the way out.
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_pricing_details_activity_new);
        overridePendingTransition(R.anim.in_left, R.anim.in_right);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.packdetails));
        }
        // The list and its adapter are created before XMLConfig binds the adapter and before
        // getFireBaseOffers adds entries to the same list.
        planResponseList = new ArrayList<>();
        planDetailsAdapter = new PlanDetailsAdapter(planResponseList,this);
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        // The queue and preferences must exist before XMLConfig, because spinner selections and
        // the offer fetch read both when sending requests and building headers.
        sharedPreferences = getApplicationContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        XMLConfig();
        getFireBaseOffers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up button finishes the screen, but every menu item is reported as
        // handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.out_left, R.anim.out_right);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreenView("ShowPricingDetailsActivity");
    }

    @Override
    public void onStop() {
        super.onStop();
        // The dialog references are dropped here without being dismissed.
        if (progressDialog != null) {
            progressDialog = null;
        }
        if (progress != null) {
            progress = null;
        }
    }
}
