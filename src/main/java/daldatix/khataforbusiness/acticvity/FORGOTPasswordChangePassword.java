/*
 * Lets the user set a new password: two password fields with show/hide toggles, checks on the
 * entered values, then one of two POST requests. On submit, both values must be non-empty and
 * equal; then a stored auth key and the "token" intent extra decide which request runs. With a
 * stored auth key, the token and new password go to one endpoint with only the auth key as a
 * header. Otherwise both field values go to another endpoint, with the "mobileNumber" extra and
 * the token as headers. Both success paths mark in shared preferences that the user has a password
 * and close the screen; request failures go through showServerError.
 */
package daldatix.khataforbusiness.acticvity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.textfield.TextInputLayout;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.Map;

import org.json.JSONObject;

public class FORGOTPasswordChangePassword extends CustomAppActivity {

    public TextInputLayout tipNewPassword, tipRepeatNewPassword;
    public EditText newPassowrd, reEntePassword;
    public ImageView passwordImg, passwordImg1, reEnterPasswordImg, reEnterPasswordImg1;
    /**
     * value1 and value2 record whether the new-password field and the repeat field show plain
     * text. They start false, so both fields begin masked, and each icon click flips one of them.
     */
    public boolean value1 = false, value2 = false;
    /**
     * Held as a field so that changePassword's response callbacks can dismiss it; only
     * changePassword assigns it.
     */
    public ProgressDialog progress;
    public VolleySingleton volleySingleton;
    public SharedPreferences sharedPreferences;


    /**
     * Must run after setContentView, because it looks up views in the inflated layout. Both eye
     * icons of a pair share one listener, so a click on either icon toggles that field.
     */
    private void XMLConfig() {
        tipNewPassword = findViewById(R.id.tip_new_password);
        tipRepeatNewPassword = findViewById(R.id.tip_repeat_new_password);
        passwordImg1 = findViewById(R.id.enter_password_img1);
        passwordImg = findViewById(R.id.enter_password_img);
        reEnterPasswordImg = findViewById(R.id.re_enter_password_img);
        reEnterPasswordImg1 = findViewById(R.id.re_enter_password_img1);
        newPassowrd = findViewById(R.id.new_password_edt);
        reEntePassword = findViewById(R.id.new_re_enter_password_edt);
        Button submitButton = findViewById(R.id.submit_password);

        submitButton.setOnClickListener(submitClickListner);
        passwordImg1.setOnClickListener(passwordListner);
        passwordImg.setOnClickListener(passwordListner);
        reEnterPasswordImg.setOnClickListener(passwordListnerReEnter);
        reEnterPasswordImg1.setOnClickListener(passwordListnerReEnter);
        // Clearing the error on each keystroke removes the message set by submit as soon as the
        // user edits the field again.
        reEntePassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tipRepeatNewPassword.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        newPassowrd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tipNewPassword.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpassword_change_password);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.set_new_password);
        }
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        // The same preferences are read for the auth key on submit and written when a request
        // succeeds.
        sharedPreferences = getApplicationContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, MODE_PRIVATE);

        XMLConfig();
    }

    public View.OnClickListener passwordListnerReEnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cursor position is saved before the transformation method changes and is
            // restored afterwards, so the caret stays where the user left it.
            int pos = reEntePassword.getSelectionStart();
            // value2 true means the field currently shows plain text, so this branch masks it
            // again. reEnterPasswordImg is the icon for the masked state and reEnterPasswordImg1
            // the icon for the visible state.
            if (value2) {
                reEnterPasswordImg1.setVisibility(View.GONE);
                reEnterPasswordImg.setVisibility(View.VISIBLE);
                value2 = false;
                reEntePassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                reEnterPasswordImg1.setVisibility(View.VISIBLE);
                reEnterPasswordImg.setVisibility(View.GONE);
                value2 = true;
                reEntePassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            reEntePassword.setSelection(pos);
        }
    };
    public View.OnClickListener passwordListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = newPassowrd.getSelectionStart();
            // Same toggle as the repeat field, using value1: passwordImg is shown while the field
            // is masked and passwordImg1 while it is visible.
            if (value1) {
                passwordImg1.setVisibility(View.GONE);
                passwordImg.setVisibility(View.VISIBLE);
                value1 = false;
                newPassowrd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                passwordImg.setVisibility(View.GONE);
                passwordImg1.setVisibility(View.VISIBLE);
                value1 = true;
                newPassowrd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

            }
            newPassowrd.setSelection(pos);
        }
    };

    public View.OnClickListener submitClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both values are trimmed, so surrounding spaces don't count; for example, " abc " and
            // "abc" compare as equal.
            String getNewPawd = newPassowrd.getText().toString().trim();
            String getnewRePassword = reEntePassword.getText().toString().trim();
            // The checks run in order: empty new password, empty repeat, then mismatch. Only the
            // first failing check sets an error, and focus moves to that field.
            if (!TextUtils.isEmpty(getNewPawd)) {
                if (!TextUtils.isEmpty(getnewRePassword)) {
                    if (newPassowrd.getText().toString().trim().equals(getnewRePassword)) {
                        // Defaults to null when no auth key is stored, which sends control to the
                        // mobile-number branch.
                        String authKey = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
                        String tokenNumber = getIntent().getStringExtra("token");
                        // If the auth key passes but the token does not, no request starts and
                        // control falls through to the try-again toast.
                        if (StringHelper.validateWithStringNull(authKey)){
                            if (StringHelper.validateWithStringNull(tokenNumber)) {
                                startChangePasswordIfAuthKey(FORGOTPasswordChangePassword.this,authKey,tokenNumber,getNewPawd);
                                return;
                            }
                        }
                        else {
                            // The mobile number is passed on without its own check and ends up
                            // only in the request headers.
                            String msisdn = getIntent().getStringExtra("mobileNumber");
                            if (StringHelper.validateWithStringNull(tokenNumber)) {
                                startChangePassword(FORGOTPasswordChangePassword.this, msisdn, tokenNumber);
                                return;
                            }
                        }
                        // Reached only when neither request started, since both request branches
                        // return.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.try_again_text), Toast.LENGTH_SHORT).show();
                    } else {
                        tipRepeatNewPassword.setError(getResources().getString(R.string.passwd_not_matched));
                        tipRepeatNewPassword.requestFocus();
                    }
                } else {
                    tipRepeatNewPassword.setError(getResources().getString(R.string.re_enter_pwd));
                    tipRepeatNewPassword.requestFocus();
                }
            } else {
                tipNewPassword.setError(getResources().getString(R.string.enter_new_password));
                tipNewPassword.requestFocus();
            }
        }
    };

    /**
     * The static helpers forward to the private instance methods, with the activity passed in from
     * the anonymous click listener.
     */
    public static void startChangePassword(FORGOTPasswordChangePassword forgotpasswordChangePassword, String msisdn, String tokenNumber) {
        forgotpasswordChangePassword.changePassword(msisdn, tokenNumber);
    }

    public static void startChangePasswordIfAuthKey(FORGOTPasswordChangePassword forgotpasswordChangePassword, String authKey, String tokenNumber,String Password) {
        forgotpasswordChangePassword.changePasswordIfAuthKeyIsAvailable(authKey, tokenNumber,Password);
    }

    /**
     * Reads both fields again instead of taking the password as a parameter, and sends both the
     * new and the confirmed value. Identity travels in the headers (mobile number and token), not
     * in the body.
     */
    private void changePassword(final String msisdn, final String tokenNumber) {
        progress = ProgressDialog.show(this, "", "" + getResources().getString(R.string.process), true);
        JSONObject params = new JSONObject();
        // A failed put is only logged, and the request is still sent with whatever params were
        // set.
        try {
            params.put("newPassword", newPassowrd.getText().toString().trim());
            params.put("confirmNewPassword", reEntePassword.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ServiceApi.FORGOT_PASSWORD_SET_NEW_PASSWORD, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed only while the activity is not finishing, so it isn't
                // touched once its window is being torn down.
                if (!FORGOTPasswordChangePassword   .this.isFinishing()) {
                    if (progress != null)
                        progress.dismiss();
                }
                // showApiError gets every response, before and independent of the status check
                // below.
                showApiError(response);
                try {
                    // Success means the string "200" under statusCode. Any other value leaves the
                    // screen open with nothing more done here; a missing key throws and is caught
                    // below.
                    if ("200".equals(response.getString("statusCode"))) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Only the first time a password is set (has_user_password false or
                        // absent) are transPass and deleteTransactionStatus also set to true. On a
                        // later reset, only has_user_password is written again.
                        if (!sharedPreferences.getBoolean("has_user_password", false)) {
                            editor.putBoolean("transPass", true);
                            editor.putBoolean("deleteTransactionStatus", true);
                        }
                        editor.putBoolean("has_user_password", true);
                        editor.apply();
                        Toast.makeText(getApplicationContext(), "" + response.getString("message"), Toast.LENGTH_LONG).show();
                        // The screen closes only on success; the edits above are applied before it
                        // closes.
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the dialog is dismissed without checking isFinishing, then the error
                // goes to showServerError.
                if (progress != null)
                    progress.dismiss();
                FORGOTPasswordChangePassword.handleVolleyError(FORGOTPasswordChangePassword.this,error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // The header arguments are positional: here the mobile number and token fill the
                // second and third slots, and the auth key slot is null.
                return GetHeaderValue.getHeaderRequest(null, msisdn, tokenNumber, null);
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * The body carries the token and the trimmed password, and only the auth key goes in the
     * headers. It uses a local dialog, not the progress field, so changePassword's dialog is
     * unaffected.
     */
    private void changePasswordIfAuthKeyIsAvailable(final String authKey, final String tokenNumber,final String password) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.process));
        dialog.show();
        JSONObject params = new JSONObject();
        try {
            params.put("token_number", tokenNumber);
            params.put("password", password.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ServiceApi.CHANGE_PASSWORD_FOR_TRUECALLER, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!FORGOTPasswordChangePassword   .this.isFinishing()) {
                    dialog.dismiss();
                }
                // Logs the whole response body at error level on every reply.
                Log.e("changePasswordTrue", "onResponse: " + response);
                showApiError(response);
                try {
                    // The success handling matches changePassword: the extra flags are set on the
                    // first password only, then the screen closes.
                    if ("200".equals(response.getString("statusCode"))) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        if (!sharedPreferences.getBoolean("has_user_password", false)) {
                            editor.putBoolean("transPass", true);
                            editor.putBoolean("deleteTransactionStatus", true);
                        }
                        editor.putBoolean("has_user_password", true);
                        editor.apply();
                        Toast.makeText(getApplicationContext(), "" + response.getString("message"), Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!FORGOTPasswordChangePassword   .this.isFinishing()) {
                    dialog.dismiss();
                }
                FORGOTPasswordChangePassword.handleVolleyError(FORGOTPasswordChangePassword.this,error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null, null, authKey);
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Static entry point, so the anonymous error listeners can route failures to the private
     * showServerError.
     */
    public static void handleVolleyError(FORGOTPasswordChangePassword forgotPasswordChangePassword, VolleyError error) {
        forgotPasswordChangePassword.showServerError(error);
    }

    /**
     * A 401 with a response body goes to the authentication handler. Timeouts and other status
     * codes show a short message.
     */
    private void showServerError(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response != null && response.statusCode == 401){
            ServerAuthenticationErrorHandle.getError401.get401Error(FORGOTPasswordChangePassword.this);
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong_text_toast), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home closes the screen. The method returns true for every item, so all menu items count
        // as handled here.
        if (id == android.R.id.home) {
            finish();
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen under its class name each time it comes to the foreground.
        trackScreenView("FORGOTPasswordChangePassword");
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


}
