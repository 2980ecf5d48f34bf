/*
 * Lets the user enter a number of SMS credits, asks the server for their price and then moves on
 * to a payment portal list. Pressing Enter or the check-price button validates the count (at most
 * one million) and posts it to the price endpoint. A 200 reply with data fills the total card and
 * fades from the check-price button to the purchase button. Focusing the field again swaps the
 * buttons back, so a changed count must be priced again. A sender id dialog can send a callback
 * request, and a call row dials a landline number stored in shared preferences.
 */
package daldatix.khataforbusiness.acticvity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.custom.NavigationHelper;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.math.BigInteger;
import java.util.Map;

import org.json.JSONObject;

public class PurchaseSMSActivity extends CustomAppActivity {


    public TextInputEditText smsCountEditText;
    public LinearLayout linearLayout,callUseLinear;

    public CardView cardView;
    public TextView purchaseSmsBtn,checkPriceBtn;
    /**
     * Used only by checkPriceMethod; the other requests create a local dialog so that each
     * callback closes the dialog it opened.
     */
    public ProgressDialog progressDailog;
    public VolleySingleton volleySingleton;
    /**
     * Source of the auth key, contact numbers and shop name read at request or tap time, so values
     * saved after onCreate are still picked up.
     */
    public SharedPreferences sharedPreferences;
    public TextView smsCountTv,amountPerSms,senderIdTv;

    /**
     * Both are built in onCreate with a 500 ms duration; their end listeners are attached in
     * listeners(), which sets the final button visibility.
     */
    public Animation fadeIn,fadeOut;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_sms);
        overridePendingTransition(R.anim.in_left,R.anim.in_right);
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        sharedPreferences = getApplicationContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, MODE_PRIVATE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.puchase_sms_title));
        }
        // Must run before listeners(), because that method attaches handlers to the views looked
        // up here.
        layoutSettings();
        // The animations are created before listeners() is called, since listeners() sets
        // animation listeners on them.
        fadeIn = new AlphaAnimation(0.0f, 1.0f );
        fadeIn.setDuration(500);
        fadeOut = new AlphaAnimation(1.0f, 0.0f );
        fadeOut.setDuration(500);
        listeners();
        // The per-SMS price extra is optional and is shown only when it parses to a positive
        // number; for example "0.25" displays "0.25", while "0" leaves the layout's own text.
        String smsAmount = getIntent().getStringExtra("smsPrice");
        if(StringHelper.validateWithStringNull(smsAmount)) {
            double smsAm = Double.parseDouble(smsAmount);
            if(smsAm > 0) {
                amountPerSms.setText(smsAm + "");
            }
        }
        // Asks for the keyboard on the count field so the user can type straight away.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.showSoftInput(smsCountEditText,InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow and the back key both go through goBack, so a launch from a notification is
        // handled the same way; true is returned for every item.
        if (item.getItemId() == android.R.id.home)
            goBack();
        return true;
    }

    public View.OnClickListener checkPriceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // validation to check amount is in a valid format
            checkPriceValidation();
        }

    };

    public View.OnClickListener puchaseSmsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // validation to check amount is in a valid format
            if (smsCountEditText.getText() != null){
                String smsCount = smsCountEditText.getText().toString();
                if (!smsCount.isEmpty() && validateSmsCountVoid(smsCount)) {
                    gotoSmsPurchasePortalList(smsCount);
                    FirebaseEvent.setFirebaseEvent("ViewType", "button", "SMS_PURCHASE_INITIATED", PurchaseSMSActivity.this.getApplicationContext());

                } else {
                    hideKeyBoard();
                    Snackbar.make(linearLayout, PurchaseSMSActivity.this.getResources().getString(R.string.enter_more_than_snack_bar), 2500).show();
                }
            }
        }
    };

    /**
     * BigInteger is used so that a long digit string compares without overflowing. The method
     * returns false only when the count is strictly above one million: "1000000" compares as 0 and
     * gives true, "1000001" compares as 1 and gives false, and "25" compares as -1 and gives true.
     * Zero also gives true.
     */
    private boolean validateSmsCountVoid(String smsCount) {
        BigInteger amountEntered = new BigInteger(smsCount);
        BigInteger bigInt10Second = new BigInteger("1000000");
        int comp=0;
        comp=amountEntered.compareTo(bigInt10Second);
        if(comp==0){
            return true;
        }
        else if(comp==1) {
            return false;
        }
        return true;
    }
    /**
     * Uses the count field's window token and is called before each validation snackbar is shown.
     */
    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.hideSoftInputFromWindow(smsCountEditText.getWindowToken(), 0);
        }
    }
    /**
     * Depends on setContentView having already run, since every lookup targets ids in
     * activity_purchase_sms.
     */
    private void layoutSettings(){
        callUseLinear = findViewById(R.id.call_us_linear_sms_sender_id);
        senderIdTv = findViewById(R.id.sender_id_tv);
        cardView = findViewById(R.id.card_total_amount_sms);
        amountPerSms = findViewById(R.id.amount_per_sms_tv);
        linearLayout = findViewById(R.id.linear_sms_purchase);
        purchaseSmsBtn = findViewById(R.id.purchase_sms_btn);
        smsCountTv = findViewById(R.id.sms_amount_count_tv);
        smsCountEditText = findViewById(R.id.sms_count_purchase_ti_edit);
        checkPriceBtn = findViewById(R.id.button_check_price);
    }
    private void listeners(){
        callUseLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseEvent.setFirebaseEvent("ViewType", "button", "SENDER_ID_CALL", getApplicationContext());
                try{
                    // The number is read at tap time. Any exception from building or starting the
                    // dial intent is swallowed, so the tap then does nothing visible.
                    String number = sharedPreferences.getString("contactLandline",null);
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + number));
                    startActivity(intent);
                }catch (Exception e){

                }
            }
        });
        senderIdTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseEvent.setFirebaseEvent("ViewType", "button", "SENDER_ID_DIALOG", getApplicationContext());
                senderIdDialog();
            }
        });
        // Only the ACTION_DOWN of Enter prices the count, so one key press makes a single request.
        // Other keys return false, so the field still receives them as input.
        smsCountEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            checkPriceValidation();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }});

        checkPriceBtn.setOnClickListener(checkPriceListener);
        purchaseSmsBtn.setOnClickListener(puchaseSmsListener);
        // Gaining focus hides the purchase button and shows check price again. checkPriceMethod
        // clears focus first, so this swap happens only when the user returns to the field.
        smsCountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    setVisibilityOffForPurchaseBtn();
                }
            }
        });
        // The visibility change waits until the 500 ms fade ends; both end handlers leave the same
        // final state (purchase shown, check price gone).
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                purchaseSmsBtn.setVisibility(View.VISIBLE);
                checkPriceBtn.setVisibility(View.GONE);
            }
        });
        // Runs on the check-price button's fade; it applies the same end state as fadeIn, so
        // whichever finishes first already shows the right buttons.
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                checkPriceBtn.setVisibility(View.GONE);
                purchaseSmsBtn.setVisibility(View.VISIBLE);
            }
        });
    }
    private void setVisibilityOffForPurchaseBtn(){//invisible for for show effect for purchase sms button
        checkPriceBtn.setVisibility(View.VISIBLE);
        purchaseSmsBtn.setVisibility(View.GONE);
    }
    /**
     * Same rule as the purchase listener (non-empty and at most one million), but invalid input
     * here shows the snackbar instead of pricing the count.
     */
    private void checkPriceValidation(){
        String smsCount = smsCountEditText.getText().toString();
        if (!smsCount.isEmpty() && validateSmsCountVoid(smsCount)) {
            checkPriceMethod(smsCount);
        } else {
            hideKeyBoard();
            Snackbar.make(linearLayout, PurchaseSMSActivity.this.getResources().getString(R.string.enter_more_than_snack_bar), 2500).show();
        }
    }
    /**
     * Started only after a successful price reply, so the purchase button is shown only for a
     * count that has a price.
     */
    private void fadePaynowButton(){
        checkPriceBtn.startAnimation(fadeOut);
        purchaseSmsBtn.startAnimation(fadeIn);
    }
    /**
     * The positive button sends a request only if the stored mobile number passes the StringHelper
     * check; otherwise the dialog simply closes, as AlertDialog buttons dismiss it.
     */
    private void senderIdDialog(){
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(getResources().getString(R.string.sender_id_callback));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.req_callBack),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String mobileNum =sharedPreferences.getString("mobileNumber",null);
                        if(StringHelper.validateWithStringNull(mobileNum)){
                            FirebaseEvent.setFirebaseEvent("ViewType", "button", "SENDER_ID_CLICK", getApplicationContext());
                            sendQueryAboutSenderId(mobileNum);
                        }
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel1),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog.show();
    }
    /**
     * Posts the count and feature type (0 when the intent lacks that extra) to the purchase
     * endpoint. When statusCode is "200" and data is present, it opens the web view with the
     * returned url and order_id. Parse failures in the reply are swallowed.
     */
    private void purchaseSmsMethod(final String smsCount ){
        final ProgressDialog progressDailog;
        progressDailog = new ProgressDialog(this);
        progressDailog.setMessage(getResources().getString(R.string.just_a_min_text_pb));
        progressDailog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("credit_count",smsCount);
            jsonObject.put("feature_services_type",getIntent().getIntExtra(KhataConstants.FEATURE_TYPE,0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, ServiceApi.PURCHASE_SMS,jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Runs before the dialog is dismissed, unlike the price request, which dismisses
                // first.
                showApiError(response);
                Log.d("PurchaseSmsResponse=", "" + response);
                progressDailog.dismiss();
                try {
                    String status = response.getString("statusCode");
                    if ("200".equals(status)) {
                        if (!response.isNull("data")) {
                            JSONObject dataJsonObject = response.getJSONObject("data");
                            gotoSmsPurchasePortal(dataJsonObject.getString("url"),dataJsonObject.getString("order_id"));
                        }
                    }
                } catch (Exception e) {
                    //error case
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDailog.dismiss();
                        Log.d("CustomerResponse", "errorResponse" + error);
                        showServerError(error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // The auth key from shared preferences is the only header argument given; the
                // other three are null.
                return GetHeaderValue.getHeaderRequest(null, null, null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }
    /**
     * Clears focus and hides the keyboard before the request so the next tap into the field can
     * fire the focus listener and swap the buttons back. The dialog is not cancelable, so the user
     * cannot act while the price is pending.
     */
    private void checkPriceMethod(final String smsCount){
        smsCountEditText.clearFocus();
        hideKeyBoard();
        progressDailog = new ProgressDialog(this);
        progressDailog.setMessage(getResources().getString(R.string.just_a_min_text_pb));
        progressDailog.setCancelable(false);
        progressDailog.show();
        JSONObject Root = new JSONObject();
        try {
            Root.put("credit_count",smsCount);
            Root.put("feature_services_type",getIntent().getIntExtra(KhataConstants.FEATURE_TYPE,0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("RequestJson", "" + Root);
        JsonObjectRequest updateUserRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, ServiceApi.SMS_PURCHASE_CREDIT_AMOUNT, Root,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (progressDailog != null)
                            progressDailog.dismiss();
                        showApiError(response);
                        Log.d("SmsPurchaseResponse=", "" + response);
                        try {
                            String status = response.getString("statusCode");
                            // A non-200 status hides the card. A 200 with null data, or a reply
                            // missing a field, leaves the card as it was.
                            if ("200".equals(status)) {
                                if (!response.isNull("data")) {
                                    JSONObject dataJsonObject = response.getJSONObject("data");
                                    // The price is shown exactly as the server sends it, with no
                                    // number formatting.
                                    String totalAmount = dataJsonObject.getString("final_price");
                                    smsCountTv.setText(totalAmount);
                                    cardView.setVisibility(View.VISIBLE);
                                    fadePaynowButton();
                                }
                            } else {
                                cardView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError errorResponse) {
                        if (progressDailog != null)
                            progressDailog.dismiss();
                        // A failed request hides any earlier total, so a stale price is not left
                        // beside a count that was not priced.
                        cardView.setVisibility(View.GONE);
                        Log.d("CustomerResponse", "errorResponse" + errorResponse);
                        showServerError(errorResponse);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null, null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(updateUserRequest);
    }
    /**
     * Sends a PUT with a free-text query built from the phone number and the stored shop name. All
     * four header arguments are null, so no auth key is sent on this request.
     */
    private void sendQueryAboutSenderId(String phoneNum){
        final ProgressDialog progressDailog;
        // Indeterminate and cancelable, so the user may dismiss it before the reply arrives.
        progressDailog = ProgressDialog.show(this, "", getResources().getString(R.string.process), true, true);
        JSONObject jsonObject = new JSONObject();
        try {
            String query = "Sender Id Request from : " + phoneNum + " and he/she is requesting a Sender Id for shop : " + sharedPreferences.getString(SharedPreferencesConstant.SHOPNAME,null);
            jsonObject.put("query",query);
        } catch (Exception e) { }
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.PUT, ServiceApi.SEND_QUERY,jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                showApiError(response);
                progressDailog.dismiss();
                try {
                    String status = response.getString("statusCode");
                    if ("200".equals(status)) {
                        // The confirmation toast appears only on statusCode "200"; any other
                        // status shows nothing beyond what showApiError does.
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.call_back_confirmation),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors here only close the dialog; no 401 handling or message follows.
                        if (progressDailog != null)
                            progressDailog.dismiss();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null, null,null);
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }
    /**
     * WebViewActivity receives the checkout url and order id together with the fromSMSPurchase
     * flag.
     */
    private void gotoSmsPurchasePortal(String url,String orderId){
        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
        intent.putExtra("fromSMSPurchase",true);
        intent.putExtra("int_url",url);
        intent.putExtra("order_id",orderId);
        startActivity(intent);
    }
    /**
     * PaymentPortalListActivity receives the count as the unparsed string typed by the user,
     * together with forFeature set to true.
     */
    private void gotoSmsPurchasePortalList(String smsCount){
        Intent intent = new Intent(getApplicationContext(), PaymentPortalListActivity.class);
        intent.putExtra("smsCount",smsCount);
        intent.putExtra("forFeature",true);
        startActivity(intent);
    }
    /**
     * Acts only on an HTTP 401 that carries a network response; timeouts and other failures have a
     * null networkResponse or another code and are only logged by the caller.
     */
    private void showServerError(VolleyError errorResponse) {
        NetworkResponse networkResponse = errorResponse.networkResponse;
        if(networkResponse!=null&&networkResponse.statusCode==401){
            ServerAuthenticationErrorHandle.getError401.get401Error(this);
        }
    }
    /**
     * When the screen was opened from a notification it goes to the home screen through
     * NavigationHelper instead of just finishing; the exit transition is applied in both branches.
     */
    private void goBack() {
        boolean fromNotification = getIntent().getBooleanExtra("fromNotification", false);
        if (fromNotification)
            NavigationHelper.gotoHomeActivityFromNotificationAndHomeScreenShortcut(getApplicationContext());
        else
            finish();
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
    }
}
