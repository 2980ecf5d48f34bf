/*
 * Signs a shop user in with a mobile number and password, then opens the home screen. onCreate
 * wires the views and listeners and pre-fills the number from saved preferences or the launching
 * intent. The submit listener validates the fields and loginRequest posts the credentials; on a
 * 200 reply getLogInSucessResponse stores the account data in the shared preferences file and
 * starts background services. It then either fetches the shop membership (getMemberShipList, then
 * getAllTxn) or goes straight to loginProcess, which starts HomeActivity and counts the login in
 * the local khata_mobile_entry table. The lifecycle callbacks keep a logout-status flag in the
 * same preferences in step with whether this screen is started.
 */
package daldatix.khataforbusiness.acticvity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.textfield.TextInputLayout;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.custom.ToastHelper;
import daldatix.khataforbusiness.database.DatabaseHelper;
import daldatix.khataforbusiness.response.MemberShipDetails;
import daldatix.khataforbusiness.response.MemberShipDetailsWithFeatures;
import daldatix.khataforbusiness.response.MemberShipDetailsWithShopMemberShip;
import daldatix.khataforbusiness.services.GetShopDetailsService;
import daldatix.khataforbusiness.services.LanguageService;
import daldatix.khataforbusiness.services.RegistrationIntentServiceToSendTokenInBackground;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Login screen; the preferences file, editor and database helper are set up in onCreate, and every
 * other method relies on them being set.
 */
public class LoginActivity extends CustomAppActivity {
    /**
     * userName holds the mobile number that is sent as the login username; both fields are trimmed
     * when the request body is built.
     */
    public EditText userName, passowrd;
    public RelativeLayout relativeLogin;
    public TextView submitBtnTv;
    public TextInputLayout passwordTIP;
    public ProgressBar progressBar;
    public SharedPreferences sharedPreferences;
    /**
     * Many methods reassign this field with a fresh sharedPreferences.edit() before writing, so it
     * only ever holds the latest editor; each write path calls apply() on its own editor.
     */
    public SharedPreferences.Editor editor;
    public LinearLayout submitBtn;
    public VolleySingleton volleySingleton;
    /**
     * Rebuilt on each membership parse in getAllTxn and attached to the parsed details; this list
     * is created empty there and nothing is added to it.
     */
    public ArrayList<MemberShipDetailsWithShopMemberShip> memberShipDetailsWithShopMemberShips;
    public ArrayList<MemberShipDetailsWithFeatures> memberShipDetailsWithFeatures;
    // value is true while the password is hidden
    public boolean active = false, value=true;
    public ImageView showPassword,hidePassword,loginPreviousDetailsImg;
    public DatabaseHelper databaseHelper;
    /**
     * Request code passed to getErrorDialog in checkPlayServices, so the result of the Play
     * services resolution dialog comes back to this activity under this code.
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Runs the leading-digit check on every change to the number field, including the programmatic
     * setText calls from autoMaticLogin and setMobileNumber.
     */
    public TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            validateStartwithZero();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Clears the password layout error on the next keystroke, so an error set by the submit
     * listener or showServerError disappears once the user edits the password.
     */
    public TextWatcher passwordLis=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            passwordTIP.setError(null);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    /**
     * Bound to the "not you" text in onCreate; it leads to the same number verification screen as
     * the back button.
     */
    public View.OnClickListener notYouListener=v->{
        gotoMobileBerifyActivity();
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_page_new_layout);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().hide();
        }
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        sharedPreferences = getApplicationContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE,
                MODE_PRIVATE);
        databaseHelper = new DatabaseHelper(getApplicationContext());
        editor = sharedPreferences.edit();
        relativeLogin = findViewById(R.id.relative_login);
        passwordTIP = findViewById(R.id.password_text_input_layout);
        progressBar = findViewById(R.id.progress_login);
        showPassword =findViewById(R.id.show_password_img);
        hidePassword =findViewById(R.id.hide_password_img);
        userName = findViewById(R.id.user_name);
        // Attached before the field is pre-filled, so pre-filled numbers also go through
        // validateStartwithZero.
        userName.addTextChangedListener(textWatcher);
        passowrd = findViewById(R.id.password);
        TextView tv=findViewById(R.id.not_you);
        tv.setOnClickListener(notYouListener);
        passowrd.addTextChangedListener(passwordLis);
        submitBtn = findViewById(R.id.login_linear);
        submitBtnTv = findViewById(R.id.login_tv);
        loginPreviousDetailsImg =findViewById(R.id.login_previous_details_img);
        loginPreviousDetailsImg.setOnClickListener(v->{
            getAllEntriesOfMobileNumber();
        });
        TextView forgotPassword=findViewById(R.id.forgot_password);
        forgotPassword.setOnClickListener(forgotPasswordListner);
        submitBtn.setOnClickListener(clickListener);
        // Focus goes to the password because the number is normally pre-filled; openKeyboard then
        // shows the keyboard for it.
        passowrd.requestFocus();
        showPassword.setOnClickListener(showButtonListner);
        hidePassword.setOnClickListener(showButtonListner);
        autoMaticLogin();
        setLanguage();
        setMobileNumber();
        openKeyboard();
    }




    /**
     * Only pre-fills the number field from the "mobileNumber" preference, which
     * getLogInSucessResponse saves from the server's phoneNo; it sends no request. A missing key
     * leaves the field untouched.
     */
    private void autoMaticLogin() {
        if (sharedPreferences.contains("mobileNumber")) {
            userName.setText(sharedPreferences.getString("mobileNumber", null));

        }
    }

    /**
     * Checks in order: an empty or blank number, a number shorter than 10 characters, then an
     * empty password; only when all pass is the button disabled and the request sent. The length
     * check counts the untrimmed text, while the request sends the trimmed text, so "98765" (5
     * characters) is rejected but surrounding spaces count towards the 10.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String number = userName.getText().toString();
            if (!TextUtils.isEmpty(number.trim())) {
                if (number.length() <10) {
                    submitBtn.setEnabled(true);
                    userName.setError(getResources().getString(R.string.enter_user_name1));
                    return;
                }
                if (!TextUtils.isEmpty(passowrd.getText().toString().trim())) {
                    // Sends the done editor action to the password field, as if the keyboard's
                    // done key were pressed, before the request starts.
                    passowrd.onEditorAction(EditorInfo.IME_ACTION_DONE);
                    // Disabled so a second tap cannot send another request while this one is
                    // running; both the response and error handlers enable it again.
                    submitBtn.setEnabled(false);
                    loginRequest();
                    setEvent("ViewType", "button", "LOGGED_IN");
                    trackEvent("ViewType", "LOGGED_IN", "LoginActivity");
                } else {
                    submitBtn.setEnabled(true);
                    passwordTIP.setError(getResources().getString(R.string.enter_passowrd));
                    passowrd.requestFocus();
                }

            } else {
                submitBtn.setEnabled(true);
                userName.setError(getResources().getString(R.string.enter_user_name));
                userName.requestFocus();
            }

        }
    };

    /**
     * Swaps the button label for the progress bar, posts {"username","password"} as JSON to the
     * login endpoint and handles the reply in the listeners below. All header arguments are null
     * because no auth key exists yet.
     */
    private void loginRequest() {
        submitBtnTv.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", userName.getText().toString().trim());
            jsonObject.put("password", passowrd.getText().toString().trim());
            Log.d("loginCredentialsUser",""+userName.getText().toString().trim());
        } catch (Exception ex) {
            ex.printStackTrace();

        }

        JsonObjectRequest jsonCustomObjectRequest = new JsonObjectRequest(Request.Method.POST, ServiceApi.LOG_IN
                , jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Enabled before parsing, so the button stays usable even when the body cannot be
                // read.
                submitBtn.setEnabled(true);
                showApiError(response);

                try {
                    // statusCode is read from the body as a string; a body without it throws, and
                    // the catch block restores the login label. "200" continues the login, "422"
                    // shows the server message, any other code only restores the label.
                    String status = response.getString("statusCode");
                    switch (status) {
                        case "200":
                            progressBar.setVisibility(View.GONE);
                            submitBtnTv.setVisibility(View.VISIBLE);
                            submitBtnTv.setText(getResources().getString(R.string.success));
                            // On a 200 reply with null data nothing navigates, and the button
                            // keeps the success label while the user stays on this screen.
                            if (!response.isNull("data")) {
                                getLogInSucessResponse(response.getJSONObject("data"));
                            }
                            break;
                        case "422":
                            submitBtnTv.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            submitBtnTv.setText(getResources().getString(R.string.log_in));
                            // getString throws when "message" is absent rather than returning
                            // null, so a 422 reply without a message ends in the catch block,
                            // which still restores the label.
                            if (!(response.getString("message") == null)) {
                                Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_LONG).show();
                            }
                            break;
                        default:
                            progressBar.setVisibility(View.GONE);
                            submitBtnTv.setVisibility(View.VISIBLE);
                            submitBtnTv.setText(getResources().getString(R.string.log_in));
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    submitBtnTv.setVisibility(View.VISIBLE);
                    submitBtnTv.setText(getResources().getString(R.string.log_in));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                submitBtnTv.setVisibility(View.VISIBLE);
                submitBtn.setEnabled(true);
                submitBtnTv.setText(getResources().getString(R.string.log_in));
                showServerError(error);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null, null, null);
            }
        };
        // 30000 ms timeout with 0 retries, so a slow or failed login is reported once after at
        // most one attempt and the credentials are never re-sent automatically.
        jsonCustomObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        volleySingleton.addToRequestQueue(jsonCustomObjectRequest);
    }

    @SuppressWarnings("deprecation")
    private void changeLanguage(String code) {
        Locale locale = new Locale(code);
        Locale.setDefault(locale);
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(locale);
        } else {
            conf.locale = locale;
        }
        res.updateConfiguration(conf, res.getDisplayMetrics());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("language", code);
        editor.apply();

    }

    /**
     * Required fields are configure, the auth key, the shop name and phoneNo; getJSONObject and
     * getString throw when any is missing, which skips every later step, including navigation and
     * the services. Optional fields are guarded with has() or isNull().
     */
    private void getLogInSucessResponse(JSONObject jsonObject) {
        editor = sharedPreferences.edit();
        try {
            JSONObject configureValue = jsonObject.getJSONObject("configure");
            if (configureValue.has("groupFeatureVisibility")) {

                boolean statusGroup = configureValue.getBoolean("groupFeatureVisibility");
                editor.putBoolean("groupFeatureVisibility", statusGroup);
            }
            if (jsonObject.has("shop_user_type")) {
                String userType = jsonObject.getString("shop_user_type");
                editor.putString("shop_user_type", userType);
            }
            // Read before any preference is written, so a reply without the auth key stores
            // nothing, because the editor is never applied.
            String key = jsonObject.getString(SharedPreferencesConstant.AUTHKEY_KEY);
            if (jsonObject.has("has_user_password")) {
                boolean statusPassword = jsonObject.getBoolean("has_user_password");
                editor.putBoolean("has_user_password", statusPassword);
            }
            editor.putString(SharedPreferencesConstant.AUTHKEY_KEY, key);
            editor.putString(SharedPreferencesConstant.SHOPNAME, jsonObject.getString(SharedPreferencesConstant.SHOPNAME));
            editor.putString("mobileNumber", jsonObject.getString("phoneNo"));
            if (jsonObject.has("email")) {
                editor.putString("email", jsonObject.getString("email"));
            }

            // memIsMemberShip is set true whenever the field exists, whatever its value. A true
            // value fetches the membership with the new auth key; false or an absent field goes
            // straight to loginProcess with no details.
            if (jsonObject.has("hasMembership")) {
                editor.putBoolean("memIsMemberShip", true);
                if (jsonObject.getBoolean("hasMembership")) {
                    getMemberShipList(key, jsonObject.getString("phoneNo"));
                }
                else{
                    loginProcess(null, jsonObject.getString("phoneNo"));
                }
            }
            else{
                loginProcess(null, jsonObject.getString("phoneNo"));
            }
            // Commits the account fields gathered above; loginProcess and the membership request
            // have already been started at this point, and loginProcess writes through its own
            // editor.
            editor.apply();
            // Both services start on every successful login; the shop details service gets the
            // auth key as an extra instead of reading it from preferences.
            startService(new Intent(LoginActivity.this, LanguageService.class));
            Intent shopInfoService=new Intent(LoginActivity.this,GetShopDetailsService.class);
            shopInfoService.putExtra(SharedPreferencesConstant.AUTHKEY_KEY,key);
            startService(shopInfoService);
            // isNull is true for both a missing and a JSON null address, so either case leaves
            // shopAddress unchanged.
            if (!jsonObject.isNull("address")) {
                setAddress(jsonObject.getJSONObject("address"));
            }
            if(jsonObject.has("langCode")){
                String languageCode=jsonObject.getString("langCode");
                if(StringHelper.isStringNotEmptyOrNotNull(languageCode)){
                    changeLanguage(languageCode);
                }
            }
            // checkPlayServices can show a dialog or finish this activity; the token registration
            // service starts only when Play services report success.
            if (checkPlayServices()) {
                try {
                    Intent intent = new Intent(getApplicationContext(), RegistrationIntentServiceToSendTokenInBackground.class);
                    startService(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }
    /**
     * Joins the seven address parts with ", " and then removes each ", null" piece. For example
     * "12 Main Rd", null, null, "City", "State", "Country", "411001" gives "12 Main Rd, City,
     * State, Country, 411001", because getString returns "null" for a JSON null. A null first line
     * is kept as "null", since it has no comma in front. Any missing key throws, and no address is
     * saved.
     */
    private void setAddress(JSONObject jsonObject){
        editor=sharedPreferences.edit();
        try {
            String addressOne=jsonObject.getString("addressLineOne");
            String addressTwo=jsonObject.getString("addressLineTwo");
            String addressThree=jsonObject.getString("addressLineThree");
            String city=jsonObject.getString("city");
            String state=jsonObject.getString("state");
            String country=jsonObject.getString("country");
            String zipCode=jsonObject.getString("zipCode");
            String address=addressOne+", "+addressTwo+", "+addressThree+", "+city+", "+state+", "+country+", "+zipCode;
            address=address.replace(", null","");
            editor.putString("shopAddress",address);
            editor.apply();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        active = false;
        editor = sharedPreferences.edit();
        editor.putBoolean(KhataConstants.STATUS_LOGOUT, active);
        editor.apply();
        // apply() updates the in-memory preferences at once, so this read already shows the new
        // value even before it is written to disk.
        Log.d("statusLogout", "" + sharedPreferences.getBoolean(KhataConstants.STATUS_LOGOUT, false));

    }

    @Override
    public void onRestart() {
        super.onRestart();
        autoMaticLogin();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (passowrd.getText().length() >= 4) {
            submitBtnTv.setText(getResources().getString(R.string.log_in));

        }
        trackScreenView("LoginActivity");
    }

    @Override
    public void onStart() {
        active = true;
        editor = sharedPreferences.edit();
        editor.putBoolean(KhataConstants.STATUS_LOGOUT, active);
        editor.apply();
        Log.d("statusLogout", "" + sharedPreferences.getBoolean(KhataConstants.STATUS_LOGOUT, false));
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
        editor = sharedPreferences.edit();
        editor.putBoolean(KhataConstants.STATUS_LOGOUT, active);
        editor.apply();
        Log.d("statusLogout", "" + sharedPreferences.getBoolean(KhataConstants.STATUS_LOGOUT, false));
    }

    /**
     * Saves lastLoginMobNumber first, which getAllEntriesOfMobileNumber reads. Every branch starts
     * HomeActivity with CLEAR_TASK, CLEAR_TOP and NEW_TASK, so this screen is removed from the
     * back stack, and then counts the login for the number.
     */
    private void loginProcess(MemberShipDetails memberShipDetails, String phoneNumber) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lastLoginMobNumber", phoneNumber);
        editor.apply();
        if (memberShipDetails != null) {
            // This branch is taken unless both isStateExpired and isExpired are true; for example
            // stateExpired true with expired false still passes planName. The other two branches
            // forward the mobileNumber extra from the intent that opened this screen, which may be
            // null, instead of phoneNumber.
            if (!memberShipDetails.isStateExpired() || !memberShipDetails.isExpired()) {
                Intent membershipPlanAvailableIntent = new Intent(getApplicationContext(), HomeActivity.class);
                membershipPlanAvailableIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                membershipPlanAvailableIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                membershipPlanAvailableIntent.putExtra("planName", memberShipDetails.getMemberShipName());
                startActivity(membershipPlanAvailableIntent);
                insertMobileIntoDatabase(phoneNumber);
                progressBar.setVisibility(View.GONE);
            } else {
                Intent membershipnoPlanAvailableIntent = new Intent(getApplicationContext(), HomeActivity.class);
                membershipnoPlanAvailableIntent.putExtra("mobileNumber", getIntent().getStringExtra("mobileNumber"));
                membershipnoPlanAvailableIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                membershipnoPlanAvailableIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(membershipnoPlanAvailableIntent);
                insertMobileIntoDatabase(phoneNumber);
                progressBar.setVisibility(View.GONE);
            }
        } else {
            Intent noMemberShipPlanIntent = new Intent(getApplicationContext(), HomeActivity.class);
            noMemberShipPlanIntent.putExtra("mobileNumber", getIntent().getStringExtra("mobileNumber"));
            noMemberShipPlanIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            noMemberShipPlanIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(noMemberShipPlanIntent);
            insertMobileIntoDatabase(phoneNumber);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * GET request for the shop membership with the auth key in the headers. Non-null data is
     * parsed by getAllTxn; null data or a request error goes to loginProcess with no details. An
     * exception while parsing is only logged and nothing navigates. No retry policy is set here,
     * unlike the login request.
     */
    private void getMemberShipList(final String key, final String phoneNumber) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET
                , ServiceApi.GET_SHOPMEMBERSHIP, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                showApiError(response);

                try {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        getAllTxn(data,phoneNumber);
                    } else {
                        loginProcess(null, phoneNumber);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showServerError(error);
                loginProcess(null, phoneNumber);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null, null, key);
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);


    }

    /**
     * Resets DOES_SHOP_HAVE_MULTI_USER to false first, so it ends true only if a credit-based
     * feature of type 9 reports a creditTotal above 1. The outer loop runs once per key of the
     * data object, and every pass reads the same top-level keys from it, so each pass rebuilds the
     * same details. loginProcess is called once at the end with the last details that were
     * assigned.
     */
    private void getAllTxn(JSONObject jsonObject,String mobileNumber) {
        MemberShipDetails memberShipDetails = null;
        editor = sharedPreferences.edit();
        editor.putBoolean(KhataConstants.DOES_SHOP_HAVE_MULTI_USER,false);
        Log.d("response_membership",""+jsonObject);
        for (int i = 0; i < jsonObject.length(); i++) {

            // A missing required key throws inside the try block; that pass is abandoned and
            // memberShipDetails keeps the value from an earlier pass, or null.
            MemberShipDetails memberShipDetails1;
            try {
                // Read the membership details of the shop
                memberShipDetails1 = new MemberShipDetails();
                memberShipDetails1.setMemberShipName(jsonObject.getString("name"));
                memberShipDetails1.setMemberShipPricing(jsonObject.getString("pricing"));
                memberShipDetails1.setCurrency(jsonObject.getString("currency"));
                memberShipDetails1.setMemberShipValidtiyPeriod(jsonObject.getInt("validtiyPeriod"));
                memberShipDetails1.setMemberShipValidityType(jsonObject.getString("validityType"));
                memberShipDetails1.setFixedPeriods(jsonObject.getBoolean("fixedPeriods"));
                memberShipDetails1.setMemberShipUid(jsonObject.getString("uid"));
                memberShipDetails1.setMemberShipType(jsonObject.getInt("type"));
                memberShipDetails1.setMemberShipStartDate(jsonObject.getString("fromTime"));
                memberShipDetails1.setMemberShipEndDate(jsonObject.getString("endOnTime"));
                memberShipDetails1.setAssignable(jsonObject.getBoolean("assignable"));
                memberShipDetails1.setMembershipId(jsonObject.getString("membershipId"));
                memberShipDetails1.setActiveOnShop(jsonObject.getBoolean("active_on_shop"));

                editor.putString(SharedPreferencesConstant.PLAN, jsonObject.getString("name"));
                // type is read as an int above but stored here as its string form, so a type of 2
                // is saved as "2".
                editor.putString("memType", jsonObject.getString("type"));
                editor.putBoolean("memFixedPeriods",jsonObject.getBoolean("fixedPeriods"));
                editor.putBoolean("memActive_On_Shop",jsonObject.getBoolean("active_on_shop"));
                editor.putBoolean("memAssignable",jsonObject.getBoolean("assignable"));
                editor.apply();
                // Only validUpto, state, stateExpired, renewState and expired are required inside
                // shopMembership; validityLeft and stateType are read only when they are not null.
                if (!jsonObject.isNull("shopMembership")) {
                    memberShipDetailsWithShopMemberShips = new ArrayList<>();
                    editor = sharedPreferences.edit();
                    JSONObject memberShipWithShop = jsonObject.getJSONObject("shopMembership");
                    memberShipDetails1.setValidUpto(memberShipWithShop.getString("validUpto"));
                    if (!memberShipWithShop.isNull("validityLeft")) {
                        memberShipDetails1.setValidityLeft(memberShipWithShop.getLong("validityLeft"));
                    }
                    memberShipDetails1.setState(memberShipWithShop.getString("state"));
                    if (!memberShipWithShop.isNull("stateType")) {
                        memberShipDetails1.setStateType(memberShipWithShop.getInt("stateType"));
                        editor.putInt("memStateType", memberShipWithShop.getInt("stateType"));
                    }
                    memberShipDetails1.setStateExpired(memberShipWithShop.getBoolean("stateExpired"));
                    memberShipDetails1.setRenewState(memberShipWithShop.getBoolean("renewState"));
                    memberShipDetails1.setExpired(memberShipWithShop.getBoolean("expired"));
                    editor.putBoolean("memRenewState", memberShipWithShop.getBoolean("renewState"));
                    editor.putBoolean("memStateExpired", memberShipWithShop.getBoolean("stateExpired"));
                    editor.putBoolean("memExpired", memberShipWithShop.getBoolean("expired"));
                    editor.putString("memState", memberShipWithShop.getString("state"));
                    editor.apply();
                }


                // Add all the features associated with the shop to
                // the ArrayList memberShipDetailsWithFeatures

                memberShipDetailsWithFeatures=new ArrayList<>();
                JSONArray features=jsonObject.getJSONArray("features");
                // fName, fType, fActive and the credit keys are overwritten for each feature, so
                // after the loop the preferences hold only the last feature's values.
                for(int j=0;j<features.length();j++) {

                    JSONObject jsonObjectFeature=features.getJSONObject(j);
                    editor=sharedPreferences.edit();
                    MemberShipDetailsWithFeatures memberShipDetailsWithFeatures1=new MemberShipDetailsWithFeatures();
                    memberShipDetailsWithFeatures1.setFeatureName(jsonObjectFeature.getString("featureName"));
                    editor.putString("fName",jsonObjectFeature.getString("featureName"));
                    memberShipDetailsWithFeatures1.setFeatureType(jsonObjectFeature.getInt("featureType"));
                    editor.putInt("fType",jsonObjectFeature.getInt("featureType"));

                    // Example: a credit-based type 9 feature with creditTotal 3 sets the
                    // multi-user flag true; with creditTotal 1 it stays false from the reset
                    // above.
                    if(jsonObjectFeature.getInt("featureType")==9){
                        boolean isCreditBased=jsonObjectFeature.getBoolean("creditBased");
                        if(isCreditBased){
                            if(jsonObjectFeature.has("credits")){
                                JSONObject creditObject=jsonObjectFeature.getJSONObject("credits");
                                if(creditObject!=null){
                                    int creditTotal=creditObject.getInt("creditTotal");
                                    if(creditTotal>1) {
                                        editor.putBoolean(KhataConstants.DOES_SHOP_HAVE_MULTI_USER, true);
                                    }
                                }
                            }
                        }
                    }
                    memberShipDetailsWithFeatures1.setActive(jsonObjectFeature.getBoolean("active"));
                    Log.d("active",String.valueOf(jsonObjectFeature.getBoolean("active")));
                    editor.putBoolean("fActive",jsonObjectFeature.getBoolean("active"));
                    editor.apply();
                    // Credits are read for any feature type whenever the field is present and not
                    // null; the totals are stored as strings.
                    if(!jsonObjectFeature.isNull("credits")){
                        JSONObject jsonObjectCredits=jsonObjectFeature.getJSONObject("credits");
                        editor=sharedPreferences.edit();

                        memberShipDetailsWithFeatures1.setCreditTotal(jsonObjectCredits.getString("creditTotal"));
                        editor.putString("CTotal",jsonObjectCredits.getString("creditTotal"));
                        memberShipDetailsWithFeatures1.setCreditsFree(jsonObjectCredits.getString("creditsFree"));
                        editor.putString("CFree",jsonObjectCredits.getString("creditsFree"));
                        memberShipDetailsWithFeatures1.setCreditsPurchased(jsonObjectCredits.getString("creditsPurchased"));
                        editor.putString("CPurchased",jsonObjectCredits.getString("creditsPurchased"));
                        editor.apply();

                    }
                    memberShipDetailsWithFeatures.add(memberShipDetailsWithFeatures1);
                    memberShipDetails1.setMemberShipDetailsWithFeatures(memberShipDetailsWithFeatures);
                    memberShipDetails1.setMemberShipDetailsWithShopMemberShips(memberShipDetailsWithShopMemberShips);
                    // memberShipDetails is only assigned inside the feature loop, so an empty
                    // features array leaves it null and loginProcess takes the no-details branch.
                    memberShipDetails = memberShipDetails1;

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        loginProcess(memberShipDetails,mobileNumber);

    }
    /**
     * Looks the number up in khata_mobile_entry. A new number gets a row with login_count 1 and
     * equal created and updated timestamps; a known number has its count read, raised by one (2
     * becomes 3) and written back together with a new updated_at. The number is bound as a query
     * argument in both statements.
     */
    private void insertMobileIntoDatabase(String mobileNumber) {
        Log.d("UpdateOrnOt","insideInsert"+mobileNumber);
        DateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM khata_mobile_entry WHERE MOBILE_NUMBER=?",
                new String[]{mobileNumber});
        if(!cursor.moveToFirst()){
            ContentValues contentValues = new ContentValues();
            contentValues.put("MOBILE_NUMBER", mobileNumber);
            contentValues.put("login_count", 1);
            contentValues.put("created_at",dateformat.format(new Date()));
            contentValues.put("updated_at",dateformat.format(new Date()));
            sqLiteDatabase.insert("khata_mobile_entry", null, contentValues);
        }
        else{
            Cursor cursor1 = sqLiteDatabase.rawQuery("SELECT login_count FROM khata_mobile_entry WHERE MOBILE_NUMBER=?",
                    new String[]{mobileNumber});
            int NumberOfLogins = 0;
            if(cursor1.moveToFirst()){
                NumberOfLogins = cursor1.getInt(cursor1.getColumnIndex("login_count"));
            }
            NumberOfLogins++;
            StringBuilder queryTemp= new StringBuilder("UPDATE ");
            queryTemp.append("khata_mobile_entry")
                    .append(" SET ").append("updated_at").append("=").append("'")
                    .append(dateformat.format(new Date())).append("'").append(",")
                    .append("login_count").append("=").append(NumberOfLogins)
                    .append(" WHERE ").append("MOBILE_NUMBER").append("=?");
            String query=queryTemp.toString();
            sqLiteDatabase.execSQL(query, new Object[]{mobileNumber});
            cursor1.close();
        }
        cursor.close();
        // Closes the database opened at the start of the method once both cursors are closed.
        sqLiteDatabase.close();
    }
    /**
     * Reads rows in descending login_count order and builds one line per row for a long toast,
     * prefixed by the last login number when one is saved. An empty table shows an explanatory
     * message instead.
     */
    private void getAllEntriesOfMobileNumber(){
        SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
        String query="select * from khata_mobile_entry order by login_count DESC";
        String mobileNumber;
        int numberOfLogins;
        Cursor cursor = sqLiteDatabase.rawQuery(query,null);

        String lastLoginMobileNumber;
        StringBuilder mobileNumbers=new StringBuilder();

        // List at most the three most used mobile numbers
        if(cursor.moveToFirst()){
            int counter=0;
            do{
                // Ends the loop when fewer than three rows exist; with two rows the cursor is past
                // the last row on the third pass and the loop breaks before reading.
                if(cursor.isAfterLast()){
                    break;
                }
                mobileNumber=cursor.getString(cursor.getColumnIndex("MOBILE_NUMBER"));
                numberOfLogins = cursor.getInt(cursor.getColumnIndex("login_count"));
                Log.d("COL_MOBILE_NUMBER",mobileNumber+" count "+numberOfLogins);
                mobileNumbers.append("\n"+mobileNumber+" has logged in "+numberOfLogins+" times on this device.");

                counter++;
                cursor.moveToNext();

            }while(counter!=3);
        }
        cursor.close();
    if(!(mobileNumbers.length()==0)){
        lastLoginMobileNumber=sharedPreferences.getString("lastLoginMobNumber",null);
        // trim removes the leading newline that is added before the first entry.
        String entriesMessage=mobileNumbers.toString().trim();
        if(lastLoginMobileNumber!=null){
            entriesMessage=lastLoginMobileNumber+" was used for login on this device last time.\n "+entriesMessage;
        }

        ToastHelper.showToastLongLengthAtBottom(getApplicationContext(), entriesMessage);
    }else{
        ToastHelper.showToastLongLengthAtBottom(getApplicationContext(), "This will inform you about mobile number(s) " +
                "that have been used for login on this device.");
    }
    }
    // Clears the user name when it starts with a digit from 0 to 5
    private void validateStartwithZero(){

        // Example: typing "5" gives number "5"; replacing the trimmed text in itself gives "" and
        // the field is cleared. That setText fires the watcher again, and the empty text matches
        // no digit, so it stops. "9876543210" is left alone, and so is " 5", since it starts with
        // a space.
        String number=userName.getText().toString();
        if(number.startsWith("0")||number.startsWith("1")||number.startsWith("2")||number.startsWith("3")||
                number.startsWith("4")||number.startsWith("5")){
            String c=number.trim();
            userName.setText(number.trim().replace(c,""));

        }
    }
    /**
     * Returns true only when Play services report SUCCESS. A user-resolvable problem shows the
     * system dialog; any other problem finishes this activity; both return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(LoginActivity.this, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }
    public View.OnClickListener showButtonListner=v -> showPassowrd();
    /**
     * Flips the icons and the transformation method based on value, then restores the caret
     * position read before the switch so it stays where the user left it.
     */
    private void showPassowrd(){
        int cursor=0;
        cursor=passowrd.getSelectionStart();
        if(this.value){
            showPassword.setVisibility(View.GONE);
            hidePassword.setVisibility(View.VISIBLE);
            passowrd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            this.value=false;
        }
        else{
            showPassword.setVisibility(View.VISIBLE);
            hidePassword.setVisibility(View.GONE);
            passowrd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            this.value=true;

        }
        passowrd.setSelection(cursor);

    }
    /**
     * Passes the trimmed number, which may be empty, to the OTP screen marked as coming from the
     * login screen.
     */
    public View.OnClickListener forgotPasswordListner=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setEvent("ViewType", "button", "FORGOT_PASSWORD_FROM_LOGIN");
          setValue(userName.getText().toString().trim());

        }
    };
    private void setValue(String mobile){
        Intent intent=new Intent(getApplicationContext(),OTPVerifyActivity.class);
        intent.putExtra(KhataConstants.OTP_VERFICATION_FROM,KhataConstants.LOGIN_ACTIVITY);
        intent.putExtra("mobileNumber",mobile);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }
    /**
     * Opens the number verification screen with custom animations; this activity is not finished
     * here.
     */
    private void gotoMobileBerifyActivity(){
        Intent intent=new Intent(getApplicationContext(),MobileNumberVerifyFirstStep.class);
        startActivity(intent);
        overridePendingTransition(R.anim.out_left,R.anim.out_right);

    }
    /**
     * Applies the saved language code to the base context's resources on each onCreate. It runs
     * after setContentView, so it affects resources read later, such as the strings for toasts and
     * errors. The new Configuration carries only the locale.
     */
    private void setLanguage(){
        if (sharedPreferences.getString("language", null) != null) {
            String lang = sharedPreferences.getString("language", null);
            //noinspection ConstantConditions
            Locale myLocale = new Locale(lang);
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }

    }
    /**
     * Forces the soft keyboard open against the window token of the root layout, for the password
     * field that was focused in onCreate.
     */
    private void openKeyboard(){
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInputFromWindow(relativeLogin.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        }
    }
    /**
     * The intent extra, when present, replaces the number pre-filled by autoMaticLogin.
     */
    private void  setMobileNumber(){
        if (getIntent().getStringExtra("mobileNumber") != null) {
            userName.setText(getIntent().getStringExtra("mobileNumber"));
        }

    }
    @Override
    public void onBackPressed() {
        gotoMobileBerifyActivity();
    }
    /**
     * Sends an analytics event with the application context.
     */
    private void setEvent(String category,String action,String label){
        FirebaseEvent.setFirebaseEvent(category,action,label,getApplicationContext());
    }
    /**
     * A 401 body is decoded as UTF-8 JSON; its message goes on the password field and into a
     * toast, and the method returns early. A 401 body that is not JSON falls through to the
     * generic toasts. Examples: a 403 shows the invalid-credentials toast, a 503 or a timeout with
     * no response shows the try-again toast.
     */
    private void showServerError(VolleyError volleyError){
        NetworkResponse errorResponse = volleyError.networkResponse;
        if (errorResponse != null && errorResponse.statusCode == 401) {
            try {
                String trueError = new String(errorResponse.data, "utf-8");
                JSONObject jsonObject = new JSONObject(trueError);
                // optString never returns null, so any 401 body that parses as JSON shows its
                // message, even an empty one. Other client errors fall through to the generic
                // invalid-credentials toast, and network or server failures show the try-again
                // message.
                if (!(jsonObject.optString("message") == null)) {
                    String error = jsonObject.optString("message");
                    passwordTIP.setError("" + error);
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                    return;
                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (errorResponse == null || errorResponse.statusCode >= 500) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong_text_toast), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.invalidusernamepassword),Toast.LENGTH_LONG).show();
        }
        // Reached only on the generic paths; the early 401 return skips it, but the login error
        // listener has already enabled the button before calling here.
        submitBtn.setEnabled(true);

    }
}
