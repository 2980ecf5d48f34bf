/*
 * Runs a password-change screen: three password fields, each with its own error label and
 * show/hide toggle, are checked locally when submit is pressed and, if they pass, sent as one JSON
 * POST carrying the stored auth key. onCreate gets the shared Volley queue and the preferences
 * before XMLConfig wires every view and listener, so all fields are set before any click arrives.
 * A valid submit goes through startChangePassword to changePassword, which blocks the screen with
 * a progress dialog until the success or error listener dismisses it. Status 200 closes the
 * screen, 422 shows the server's message, and an HTTP 401 failure goes to the shared
 * authentication handler.
 */
package daldatix.khataforbusiness.acticvity;

import android.app.ProgressDialog;
import android.content.Context;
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
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.Map;

import org.json.JSONObject;

public class ChangePasswordActivity extends CustomAppActivity {

    /**
     * The three inputs, read by submitClickListner for validation and again by changePassword for
     * the request body, in both places as trimmed strings.
     */
    public EditText oldPasswordEdt,newPasswordEdt,newReEnterPasswordEdt;
    public VolleySingleton volleySingleton;
    /**
     * Wrappers whose error text marks the failing field; each field's text watcher clears its own
     * error on any edit.
     */
    public TextInputLayout currentTIP,newTIP,renterTIP;
    public SharedPreferences sharedPreferences;
    /**
     * Created in changePassword and dismissed in both the success and the error listener, so it is
     * always set before the request is queued.
     */
    public ProgressDialog progress;
    /**
     * Paired eye icons per field; each toggle listener makes one icon of its pair visible and
     * hides the other.
     */
    public ImageView show_password,show_password_new,show_password_reenter,
            hide_password,hide_password_new,hide_password_reenter;
    /**
     * Visibility state for the current, new and re-entered fields in that order: true means the
     * next click on that field's icon reveals the text, false means it masks it again.
     */
    public boolean flag = true,
            flag1 = true,
            flag2 = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_passwd_new);
        // Enter animation; onBackPressed and the home button play the matching exit pair.
        overridePendingTransition(R.anim.in_left,R.anim.in_right);

        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        // Same private preferences file that holds the auth key read later in getHeaders.
        sharedPreferences = getApplicationContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        // The action bar may be absent, so home-as-up and the title are set only when it exists.
        if(getSupportActionBar() != null ) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.change_pwd);
        }
        XMLConfig();
    }

    /**
     * Must run after setContentView, since every findViewById here looks up views from that
     * layout.
     */
    private void XMLConfig() {

        currentTIP = findViewById(R.id.current_password_tip);
        newTIP = findViewById(R.id.new_password_tip);
        renterTIP = findViewById(R.id.re_enter_new_password_tip);

        oldPasswordEdt = findViewById(R.id.old_password);
        newPasswordEdt = findViewById(R.id.new_password);
        newReEnterPasswordEdt = findViewById(R.id.new_re_enter_password);
        // Clearing in onTextChanged removes a stale error as soon as the user types, for example
        // the empty-field error left by a failed submit.
        oldPasswordEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                currentTIP.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        newPasswordEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                newTIP.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        newReEnterPasswordEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                renterTIP.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        show_password = findViewById(R.id.show_password);
        show_password_new = findViewById(R.id.show_password_new);
        show_password_reenter = findViewById(R.id.show_password_reenter);

        hide_password = findViewById(R.id.hide_password);
        hide_password_new = findViewById(R.id.hide_password_new);
        hide_password_reenter = findViewById(R.id.hide_password_reenter);
        Button submit_reenter_pass = findViewById(R.id.submit_password);
        show_password.setOnClickListener(show_hide_listener);
        hide_password.setOnClickListener(show_hide_listener);
        show_password_new.setOnClickListener(show_hide_listener_new);
        hide_password_new.setOnClickListener(show_hide_listener_new);
        show_password_reenter.setOnClickListener(show_hide_listener_reenter);
        hide_password_reenter.setOnClickListener(show_hide_listener_reenter);
        submit_reenter_pass.setOnClickListener(submitClickListner);
        // On focus the hint is set, then cleared when more than one character is present: "ab"
        // clears it, but a single "a" keeps it. Losing focus leaves the hint as it was.
        oldPasswordEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                if(b){
                    oldPasswordEdt.setHint(getResources().getString(R.string.current_password_hint_text));

                    if(oldPasswordEdt.getText().length()>1){
                        oldPasswordEdt.setHint("");
                    }
                }

            }
        });
        // Initial hint; the focus listener below clears it on focus once the text is longer than
        // one character and puts it back on blur.
        newPasswordEdt.setHint(getResources().getString(R.string.new_password_hint_text));
        newPasswordEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    // In focus, Hint guide lines
                    if(newPasswordEdt.getText().length() > 1){
                        newPasswordEdt.setHint("");
                    }
                }else{
                    newPasswordEdt.setHint(getResources().getString(R.string.new_password_hint_text));
                    // NOT in focus
                }
            }
        });
        // Same hint handling as the new-password field, applied to the re-entered text.
        newReEnterPasswordEdt.setHint(getResources().getString(R.string.re_enter_new_password));
        newReEnterPasswordEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    // In focus, Hint guide lines
                    if(newReEnterPasswordEdt.getText().length() > 1){
                        newReEnterPasswordEdt.setHint("");
                    }
                }else{
                    newReEnterPasswordEdt.setHint(getResources().getString(R.string.re_enter_new_password));
                    // NOT in focus
                }

            }
        });
    }

    /**
     * Toggles masking of the current password; the other two toggle listeners repeat this pattern
     * with flag1 and flag2.
     */
    public View.OnClickListener show_hide_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Swapping the transformation method can move the cursor, so the position read here is
            // restored after the swap.
            int start=oldPasswordEdt.getSelectionStart();
            if (flag) {
                show_password.setVisibility(View.VISIBLE);
                hide_password.setVisibility(View.GONE);
                flag = false;
                // HideReturnsTransformationMethod shows the characters as typed;
                // PasswordTransformationMethod in the else branch masks them again.
                oldPasswordEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                show_password.setVisibility(View.GONE);
                hide_password.setVisibility(View.VISIBLE);
                flag = true;
                oldPasswordEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            oldPasswordEdt.setSelection(start);
        }
    };

    /**
     * Same toggle for the new-password field, driven by flag1.
     */
    public View.OnClickListener show_hide_listener_new = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int start = newPasswordEdt.getSelectionStart();
            if (flag1) {
                show_password_new.setVisibility(View.VISIBLE);
                hide_password_new.setVisibility(View.GONE);
                flag1 = false;
                newPasswordEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                show_password_new.setVisibility(View.GONE);
                hide_password_new.setVisibility(View.VISIBLE);
                flag1 = true;
                newPasswordEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            newPasswordEdt.setSelection(start);
        }
    };

    /**
     * Same toggle for the re-entered field, driven by flag2.
     */
    public View.OnClickListener show_hide_listener_reenter = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int start = newReEnterPasswordEdt.getSelectionStart();
            if (flag2) {
                show_password_reenter.setVisibility(View.VISIBLE);
                hide_password_reenter.setVisibility(View.GONE);
                flag2 = false;
                newReEnterPasswordEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                show_password_reenter.setVisibility(View.GONE);
                hide_password_reenter.setVisibility(View.VISIBLE);
                flag2 = true;
                newReEnterPasswordEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            newReEnterPasswordEdt.setSelection(start);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Passes this screen's name to the inherited trackScreenView on every resume, including
        // returns from other screens.
        trackScreenView("ChangePasswordActivity");
    }



    /**
     * Checks run in a fixed order and stop at the first failure: current empty, new empty, new
     * shorter than six characters, re-entry empty, re-entry different. Example: current "old1",
     * new "abc", re-entry "" fails on length, so only the new field shows an error even though the
     * re-entry is also empty.
     */
    public View.OnClickListener submitClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each branch that does not return assigns this, so it names the failing field by the
            // time focus is requested at the end.
            EditText editText = null;

            // Current password is empty
            if(TextUtils.isEmpty(oldPasswordEdt.getText().toString().trim())){
                editText = oldPasswordEdt;
                currentTIP.setError(getResources().getString(R.string.enter_passowrd));
            }else{
                // Old Password not Empty
                if(TextUtils.isEmpty(newPasswordEdt.getText().toString().trim())){
                    editText = newPasswordEdt;
                    newTIP.setError(getResources().getString(R.string.enter_new_password));
                }else{
                    // New Password Entered 6 char or not
                    if(newPasswordEdt.getText().toString().trim().length()>=6){
                        //Re typed Password is empty or not
                        if(TextUtils.isEmpty(newReEnterPasswordEdt.getText().toString().trim())){
                            editText = newReEnterPasswordEdt;
                            renterTIP.setError(getResources().getString(R.string.re_enter_pwd));
                        }else{
                            // Re typed Password matches the new one or not
                            if(newPasswordEdt.getText().toString().trim().equals(
                                    newReEnterPasswordEdt.getText().toString().trim()
                            )){

                                // Equality compares trimmed text, so "secret1 " and "secret1"
                                // match, and those same trimmed values are what changePassword
                                // sends.
                                startChangePassword(ChangePasswordActivity.this);
                                return;

                            }else{
                                editText = newReEnterPasswordEdt;
                                renterTIP.setError(getResources().getString(R.string.passwd_not_matched));
                            }
                        }
                    }else{
                        // The length rule counts the trimmed text, like the emptiness checks. So
                        // "  abc " (trimmed length 3) ends up here, as "abc" does.
                        editText = newPasswordEdt;
                        newTIP.setError(getResources().getString(R.string.passlength));
                    }
                }
            }

            // Focus the field with the error
            editText.requestFocus();
        }
    };

    /**
     * Static forwarders that let the anonymous listeners reach the private instance methods
     * through an explicit activity reference.
     */
    public static void startChangePassword(ChangePasswordActivity activity) {
        activity.changePassword();
    }

    /**
     * Used by the request's error listener to route a Volley failure to showServerError.
     */
    public static void handleServerError(ChangePasswordActivity activity, VolleyError volleyError) {
        activity.showServerError(volleyError);
    }

    private void changePassword() {
        // Indeterminate and not cancelable, so the dialog stays up, and back cannot close it,
        // until a Volley listener dismisses it.
        progress = ProgressDialog.show(this, "",
                "" + getResources().getString(R.string.changing), true, false);
        CustomUrlBuilder urlBuilder = new CustomUrlBuilder();
        urlBuilder.setUrl(ServiceApi.CHANGE_PASSWORD);

        JSONObject json = new JSONObject();
        // A JSONException from put is only logged, so the request is still sent with whatever keys
        // were added before it.
        try {
            json.put("oldPassword",oldPasswordEdt.getText().toString().trim());
            json.put("newPassword",newPasswordEdt.getText().toString().trim());
            json.put("confirmNewPassword",newReEnterPasswordEdt.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("jkgjdkljndkjh1",urlBuilder.getUrlWithParams());
        // POST with the JSON body to the change-password URL; the anonymous subclass below
        // supplies the headers.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                urlBuilder.getUrlWithParams(), json,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Dismissed before anything else, so the dialog goes away even when
                        // reading the response below throws.
                        progress.dismiss();
                        // The inherited showApiError sees every response first; the switch below
                        // then acts on statusCode.
                        showApiError(jsonObject);
                        try {
                            // A missing statusCode, or a 422 without a message, throws and is
                            // caught below, leaving the screen open without a toast. Codes other
                            // than 200 and 422 also change nothing here.
                            switch (jsonObject.getString("statusCode")){
                                case "200":
                                    Toast.makeText(getApplicationContext(),""+getResources().getString(R.string.change_pwd_tost),Toast.LENGTH_LONG).show();

                                    // Leaves the screen only after the success toast has been
                                    // shown.
                                    finish();
                                    break;
                                case "422" :
                                    Toast.makeText(getApplicationContext(),jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Dismissed here too, since a failed request never reaches the success listener.
                progress.dismiss();
                handleServerError(ChangePasswordActivity.this, volleyError);
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                // Sends the auth key stored in preferences; if none is stored, null is passed in
                // its place.
                return GetHeaderValue.getHeaderRequest(null, null, null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY,null));
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    private void showServerError(VolleyError volleyError) {
        // A 401 with a network response goes to the authentication handler. Other failures,
        // including those with no response, show a short message.
        if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
            ServerAuthenticationErrorHandle.getError401.get401Error(ChangePasswordActivity.this);
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong_text_toast), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes and then plays the exit animation, the reverse of the pair used in onCreate.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.out_left,R.anim.out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home arrow finishes the screen, but true is returned for every item, so no item
        // falls through to default handling.
        if(item.getItemId()== android.R.id.home){
            finish();
            overridePendingTransition(R.anim.out_left,R.anim.out_right);
        }
        return true;
    }
}
