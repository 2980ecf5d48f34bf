/*
 * Runs the shop sign-up screen: it collects a shop name and a password typed twice, and takes the
 * mobile number from the launching intent. On submit, the form is checked field by field and then
 * sent as a PUT request through the shared Volley queue. The server's "statusCode" field decides
 * the outcome. On "200", the returned credentials are saved to the app's shared preferences,
 * background services are started and the Home screen replaces the task. The submit button is
 * disabled while the request is in flight, and its label shows progress until a response or error
 * restores it.
 */
package daldatix.khataforbusiness.acticvity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.textfield.TextInputLayout;

import app.errors.QuietErrorListener;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.services.GetShopDetailsService;
import daldatix.khataforbusiness.services.LanguageService;
import daldatix.khataforbusiness.services.RegistrationIntentServiceToSendTokenInBackground;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.Map;

import org.json.JSONObject;

public class ShopSignUpActivity extends CustomAppActivity{
    /**
     * The two password fields each have their own show/hide toggle and their own flag, so one
     * field can be visible while the other stays masked.
     */
    public EditText shopName , shopPasswordEdt , reEnterPassword;
    public TextView shopMobile;
    public TextInputLayout shopNameTIP, passwordTIP, reEnterPasswordTIP;
    public VolleySingleton volleySingleton;
    /**
     * True means the main password is masked; the first tap on its eye icon reveals it. flag1 does
     * the same for the re-entered password.
     */
    public boolean flag = true;
    public boolean flag1 = true;
    public SharedPreferences sharedPreferences;
    /**
     * Assigned again from sharedPreferences.edit() before each group of writes, so each group ends
     * with its own apply().
     */
    public SharedPreferences.Editor editor;
    public Button submitButton;
    public Context context;

    /**
     * Looks up the views, wires the click and text listeners, and finally fills the mobile field
     * from the intent. It must run after setContentView, because every findViewById here depends
     * on that layout.
     */
    private void XMLConfig(){
        this.passwordTIP = findViewById(R.id.password_shop_text_input_layout);
        this.reEnterPasswordTIP = findViewById(R.id.re_enter_password_shop_text_input_layout);
        this.shopNameTIP = findViewById(R.id.shop_name_text_input_layout);
        this.shopName = findViewById(R.id.shop_name_edt);
        this.shopPasswordEdt = findViewById(R.id.shop_password_edt);
        this.shopMobile = findViewById(R.id.shop_mobile);

        ImageView show_hide = findViewById(R.id.show_hide_password);
        ImageView show_hide_reenter = findViewById(R.id.show_hide_password_reenter);
        show_hide.setOnClickListener(show_hide_listener);
        show_hide_reenter.setOnClickListener(show_hide_listener_renter);

        this.reEnterPassword = findViewById(R.id.reEnterPassword);
        this.submitButton = findViewById(R.id.submit_button);

        this.submitButton.setOnClickListener(this.submitClickListner);

        // Each watcher clears its field's TextInputLayout error as soon as the user edits it. A
        // message set by editTextValidation therefore stays visible only until the user edits that
        // field.
        this.shopName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                shopNameTIP.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        this.reEnterPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                reEnterPasswordTIP.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        this.shopPasswordEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordTIP.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        this.setValue();
    }

    /**
     * Analytics events fire before validation, so every tap is counted, even one that the form
     * then rejects.
     */
    public View.OnClickListener submitClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FirebaseEvent.setFirebaseEvent("ViewType","button", "SIGN_UP_CLICKED", context);
            CustomAppActivity.trackEvent("ViewType", "SIGN_UP_CLICKED", "ShopSignUpActivity");
            if (isFormValid(ShopSignUpActivity.this)){
                hideKeyBoardFromActivity(ShopSignUpActivity.this);
                // Disabling the button stops a second request while one is in flight. Both the
                // response listener and the error listener in signUpProcess re-enable it.
                submitButton.setEnabled(false);
                startSignUp(ShopSignUpActivity.this);
            }
        }
    };

    public View.OnClickListener  show_hide_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The cursor offset is saved and restored around the swap of transformation method, so
            // toggling visibility does not move the caret.
            int cursorPosition = shopPasswordEdt.getSelectionStart();
            if (flag) {
                flag = false;
                shopPasswordEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else{
                flag = true;
                shopPasswordEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            shopPasswordEdt.setSelection(cursorPosition);
        }
    };

    public View.OnClickListener  show_hide_listener_renter = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int cursorPosition = reEnterPassword.getSelectionStart();
            if(flag1){
                flag1 = false;
                reEnterPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }else{
                flag1 = true;
                reEnterPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            reEnterPassword.setSelection(cursorPosition);
        }
    };
    
    /**
     * The membership flags written here mark the shop as active and a member before any server
     * call. A successful sign-up later overwrites memIsMemberShip with the server's hasMembership
     * value.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.shop_sign_up_new_version);

        if(getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }

        this.volleySingleton = VolleySingleton.getInstance(this.getApplicationContext());
        this.sharedPreferences = this.getApplicationContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        this.editor = this.sharedPreferences.edit();

        // context must be set before any click can happen, because the submit listener and the
        // validation events read this field.
        this.context = this;
        this.XMLConfig();


        this.editor = this.sharedPreferences.edit();
        this.editor.putBoolean("memActive_On_Shop", true);
        this.editor.putBoolean("memIsMemberShip", true);
        this.editor.apply();
    }

    /**
     * These static helpers only forward to the private instance methods, so the anonymous submit
     * listener can call them with ShopSignUpActivity.this.
     */
    public static boolean isFormValid(ShopSignUpActivity shopSignUpActivity) {
        return shopSignUpActivity.editTextValidation();
    }

    public static void startSignUp(ShopSignUpActivity shopSignUpActivity) {
        shopSignUpActivity.signUpProcess();
    }

    public static void hideKeyBoardFromActivity(ShopSignUpActivity shopSignUpActivity) {
        shopSignUpActivity.hideKeyBoard();
    }

    @Override
    public void onResume() {
        super.onResume();
        CustomAppActivity.trackScreenView("ShopSignUpActivity");
    }

    /**
     * Checks run in a fixed order, and the first failure sets an error, focuses that field and
     * returns false, so only one error shows at a time. The order is: name, password length,
     * matching re-entry, mobile, then the banned word.
     */
    private boolean editTextValidation(){
        /********** If Shop Name is Empty **********/
        if(TextUtils.isEmpty(this.shopName.getText().toString().trim())){
            this.shopNameTIP.setError(this.getResources().getString(R.string.entershopname));
            this.shopName.requestFocus();
            FirebaseEvent.setFirebaseEvent("ViewType","error", "ERROR_SIGNUP_ENTER_NAME", this.context);
            return false;
        }

        // The password is trimmed before the length check. For example, "  abc12 " becomes
        // "abc12", which has length 5 and is rejected. The same trimmed value is what
        // signUpProcess sends.
        String signUpEnteredPassword = this.shopPasswordEdt.getText().toString().trim();

        /********** If Password is empty or shorter than 6 characters **********/
        if(TextUtils.isEmpty(signUpEnteredPassword) || signUpEnteredPassword.length() < 6){
            this.passwordTIP.setError(this.getResources().getString(R.string.enter_passowrd_signup));
            this.shopPasswordEdt.requestFocus();
            FirebaseEvent.setFirebaseEvent("ViewType","error", "ERROR_SIGNUP_MIN_PASSW", this.context);
            return false;
        }

        /********** If re-Entered Password is Empty or does not match **********/
        if(TextUtils.isEmpty(this.reEnterPassword.getText().toString().trim()) || !this.reEnterPassword.getText().toString().trim().equals(signUpEnteredPassword)){
            this.reEnterPasswordTIP.setError(this.getResources().getString(R.string.passwd_not_matched));
            this.reEnterPassword.requestFocus();
            FirebaseEvent.setFirebaseEvent("ViewType","error", "ERROR_SIGNUP_PASSWORD_MISMATCH", this.context);
            return false;
        }

        // The mobile number comes only from the "mobileNumber" intent extra through setValue. If
        // that extra is absent, the field is empty and this check always fails. This branch also
        // logs no analytics event, unlike the others.
        if(TextUtils.isEmpty(this.shopMobile.getText().toString().trim())){
            this.shopMobile.setError(this.getResources().getString(R.string.enter_mobile));
            this.shopMobile.requestFocus();
            return false;
        }

        /********** If String has the word 'bank'**********/
        if(StringHelper.countOccurrences(this.shopName.getText().toString().toLowerCase(), "bank") != 0){
            this.shopNameTIP.setError(this.getResources().getString(R.string.cannot_have_a_word_bank));
            this.shopName.requestFocus();
            FirebaseEvent.setFirebaseEvent("ViewType","error", "ERROR_SIGNUP_BANK_WORD", this.context);
            return false;
        }

        return true;
    }

    /**
     * The button label shows progress here; every non-200 status and the error listener put the
     * create label back.
     */
    private void signUpProcess() {
        this.submitButton.setText(this.getResources().getString(R.string.creatingaccount));
        // The body has four fields: trimmed shop name, phone, password and zipCode.
        JSONObject signUpCredentials = new JSONObject();

        try {
            signUpCredentials.put("shopName", shopName.getText().toString().trim());
            signUpCredentials.put("phone", shopMobile.getText().toString().trim());
            signUpCredentials.put("password", shopPasswordEdt.getText().toString().trim());
            // With org.json, put with a null value removes the key, so the sent body carries no
            // zipCode entry at all.
            signUpCredentials.put("zipCode", null);
        } catch (Exception e) {e.printStackTrace();}

        // The request is a PUT to ServiceApi.SHOP_SIGN_UP. Its headers are built in getHeaders
        // below, from the "token" extra of the intent that opened this screen.
        JsonObjectRequest signUpRequest = new JsonObjectRequest(Request.Method.PUT
                , ServiceApi.SHOP_SIGN_UP, signUpCredentials
                    ,new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Re-enabling happens first, so every statusCode branch, including
                            // default and a parse failure caught below, leaves the button usable.
                            submitButton.setEnabled(true);
                            showApiError(response);
                            try {
                                // The outcome is read from the JSON body's "statusCode" string,
                                // not from the HTTP status. If that key is missing, getString
                                // throws, the catch below only logs the exception, and the label
                                // stays at "creating account".
                                switch (response.getString("statusCode")){
                                    case "200": {
                                        submitButton.setText(getResources().getString(R.string.success));
                                        if(response.getJSONObject("data") == null) return;

                                        submitButton.setEnabled(true);
                                        Log.d("responseSignUp", response.optString("statusCode"));
                                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.account_created),Toast.LENGTH_LONG).show();
                                        JSONObject loginObj = null;
                                        loginObj = response.getJSONObject("data");
                                        // Hands the "data" object to getLogInSucessResponse, which
                                        // saves the session and navigates to Home.
                                        getLogInSucessResponse(loginObj);
                                        FirebaseEvent.setFirebaseEvent("ViewType","button", "SIGN_UP_SUCCESSFUL", context);
                                        break;
                                    }

                                    // When response code is 422
                                    case "422": {
                                        submitButton.setText(getResources().getString(R.string.createA));
                                        submitButton.setEnabled(true);
                                        Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_LONG).show();
                                        FirebaseEvent.setFirebaseEvent("ViewType","error", "ERROR_SIGNUP_422", context);
                                        break;
                                    }

                                    default: {
                                        submitButton.setText(getResources().getString(R.string.createA));
                                        Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                }
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }}
                            ,new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    submitButton.setText(getResources().getString(R.string.createA));
                                    submitButton.setEnabled(true);
                                    FirebaseEvent.setFirebaseEvent("ViewType","error", "ERROR_SIGNUP_VOLLEY", context);
                                }
                            }
        ){
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null, getIntent().getStringExtra("token"), null);
            }
        };

        this.volleySingleton.addToRequestQueue(signUpRequest);
    }

    /**
     * Sends a PUT to the trial-membership endpoint with mId as a query parameter, authenticated
     * with the auth key stored in preferences. On "200" it sets the "first_timee" marker and opens
     * Home. On "422" it shows the server message. Any other status is ignored.
     */
    private void activeTrialMemberShipRequest(String mId) {
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.ASSIGN_TRIAL_MEMBERSHIP);
        customUrlBuilder.addParameter("mId",String.valueOf(mId));

        JsonObjectRequest assignTrial_MembershipRequest = new JsonObjectRequest(Request.Method.PUT
                , customUrlBuilder.getUrlWithParams(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("responsefdhhgdh=", "" + response);
                showApiError(response);
                try{
                    switch (response.getString("statusCode")){
                        /** Success Response **/
                        case  "200":{
                            editor = sharedPreferences.edit();
                            editor.putString("first_timee","first_timee");
                            editor.apply();
                            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            break;
                        }

                        /***Response Code 422***/
                        case "422":{
                            Toast.makeText(getApplicationContext(),response.getString("message"),Toast.LENGTH_LONG).show();
                            break;
                        }
                    }
                }catch (Exception e){e.printStackTrace();}



            }
        }, QuietErrorListener.instance){
            @Override
            public java.util.Map<String, String> getHeaders() {
                // The auth key is read from preferences each time headers are built, so the
                // request uses whatever key was last saved by getLogInSucessResponse.
                String authKey = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
                return GetHeaderValue.getHeaderRequest(null,null,null, authKey);
            }
        };
        this.volleySingleton.addToRequestQueue(assignTrial_MembershipRequest);
    }

    /**
     * Sends a GET to ServiceApi.GET_TRAIL with the stored auth key and logs the reply. Network
     * errors go to QuietErrorListener.instance.
     */
    private void getTrail(){

        JsonObjectRequest getTrailRequest = new JsonObjectRequest(Request.Method.GET, ServiceApi.GET_TRAIL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("getTrail", "" + response);
                showApiError(response);
                try{
                    response.getString("statusCode").equalsIgnoreCase("200");
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }, QuietErrorListener.instance){
            @Override
            public java.util.Map<String, String> getHeaders() {
                String authKey = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
                return GetHeaderValue.getHeaderRequest(null,null,null, authKey);
            }
        };

        this.volleySingleton.addToRequestQueue(getTrailRequest);
    }

    private void hideKeyBoard(){
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // The window token is taken from the submit button, which is always attached to this
            // activity's window, so no focused view is needed.
            inputManager.hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
        }
    }

    /**
     * Every getString and getBoolean here throws if its key is missing. In that case the catch
     * skips the remaining steps, and because apply() comes after all the reads, none of these
     * preference writes are saved. The Home navigation after the try runs either way.
     */
    private void getLogInSucessResponse(JSONObject responseObj){
        //initializing shared preferences
        this.editor = this.sharedPreferences.edit();
        try{
            // has_user_password is optional and copied only when present. The other keys are
            // required by the reads below.
            if(responseObj.has("has_user_password")){
                this.editor.putBoolean("has_user_password", responseObj.getBoolean("has_user_password"));
            }

            editor.putString(SharedPreferencesConstant.AUTHKEY_KEY, responseObj.getString(SharedPreferencesConstant.AUTHKEY_KEY));
            editor.putString(SharedPreferencesConstant.SHOPNAME, responseObj.getString(SharedPreferencesConstant.SHOPNAME));
            editor.putString("mobileNumber", responseObj.getString("phoneNo"));
            // Replaces the true value written in onCreate with the server's hasMembership flag.
            editor.putBoolean("memIsMemberShip", responseObj.getBoolean("hasMembership"));
            editor.apply();

            this.startService(new Intent(this, LanguageService.class));

            //Calling a service for getting the userData
            Intent intentToGetShopDetails = new Intent(this, GetShopDetailsService.class);
            // The auth key is passed as an extra as well, so GetShopDetailsService receives it
            // from this intent.
            intentToGetShopDetails.putExtra(SharedPreferencesConstant.AUTHKEY_KEY, responseObj.getString(SharedPreferencesConstant.AUTHKEY_KEY));
            this.startService(intentToGetShopDetails);

            // isNull is true for both a missing key and a JSON null, so setAddress only runs when
            // a real address object came back.
            if(!responseObj.isNull("address")){
                setAddress(responseObj.getJSONObject("address"));
            }

            startService(new Intent(getApplicationContext(), RegistrationIntentServiceToSendTokenInBackground.class));

        }catch (Exception e){e.printStackTrace();}

        // CLEAR_TASK with NEW_TASK empties the current task before Home starts. Back from Home
        // therefore does not return to this sign-up screen.
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
    }

    /**************************
     * Method to set shop address to SharedPreference.
     **************************/
    private void setAddress(JSONObject addressObject) {
        editor = this.sharedPreferences.edit();
        try {
            String shopAddress = addressObject.getString("addressLineOne") + ", " + addressObject.getString("addressLineTwo") + ", " + addressObject.getString("addressLineThree")
                    + ", " + addressObject.getString("city") + ", " + addressObject.getString("state") + ", " + addressObject.getString("country");
            // org.json's getString turns a JSON null into the text "null", so such parts are cut
            // out here. For example, "A, null, null, C, D, E" becomes "A, C, D, E". A null in
            // addressLineOne has no leading ", " and stays in the text.
            shopAddress = shopAddress.replace(", null", "");
            Log.d("SHOPADDRESS=", "" + shopAddress);
            editor.putString("shopAddress", shopAddress);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setValue(){
        // If the "mobileNumber" extra is absent, the field is left empty, and editTextValidation
        // then stops at its mobile check.
        this.shopMobile.setText(this.getIntent().getStringExtra("mobileNumber"));
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
