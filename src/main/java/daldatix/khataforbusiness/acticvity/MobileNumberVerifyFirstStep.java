/*
 * Collects a mobile number, checks it against the validate-mobile endpoint, and routes the user on
 * from the result. The number can come from an intent extra, the saved "mobileNumber" preference
 * (the continue link), typing, or the Google Play services phone-number hint picker.
 * mobileNumberValidation stores the trimmed number in validatedMobileNumber and sends it. The
 * reply either opens LoginActivity or shows a captcha dialog, and that dialog's OTP request opens
 * MobileNumberVerifySecondStep. Because the dialog and the OTP page read validatedMobileNumber,
 * they must come after a validation call. onGoingProcess is shared with back handling, and further
 * helpers store login data, count logins in SQLite and record a membership flag.
 */
package daldatix.khataforbusiness.acticvity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.textfield.TextInputLayout;

import app.errors.QuietErrorListener;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.custom.TrueCallerHelper;
import daldatix.khataforbusiness.database.DatabaseHelper;
import daldatix.khataforbusiness.receiver.SetAlarmForNotificationReceiver;
import daldatix.khataforbusiness.services.GetShopDetailsService;
import daldatix.khataforbusiness.services.LanguageService;
import daldatix.khataforbusiness.services.RegistrationIntentServiceToSendTokenInBackground;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The view flipper's child 0 holds the continue or enter-mobile choices and child 1 holds the
 * number entry form, as the click and back handlers switch between them.
 */
public class MobileNumberVerifyFirstStep extends CustomAppActivity {
    public TextView continueTv, enterMobileTv, submitTv,trueCallerTv;
    public SharedPreferences sharedPreferences;
    public VolleySingleton volleySingleton;
    public EditText mobileEdit;
    public ProgressBar progressBar,progressBarFirst;
    public TextInputLayout textInputLayout;
    public LinearLayout linearLayout, linearContinueLayout;
    /**
     * Set true when a validation request starts and false when it answers. onBackPressOperations
     * reads it to block leaving the entry form while a request is in flight.
     */
    public boolean onGoingProcess = false;
    public ViewFlipper viewFlipper;
    public DatabaseHelper databaseHelper;
    /**
     * Kept so that the next hint request and onDestroy can disconnect the previous credentials
     * client.
     */
    private GoogleApiClient hintApiClient;
    /**
     * Trimmed number from the latest validation call. The captcha dialog and the OTP page use it
     * instead of the server's number or the edit field.
     */
    private String validatedMobileNumber;

    /**
     * Only checks that the field has at least 10 characters, with no upper bound or digit check
     * here. For example, "98765" shows the error and sends nothing, while "9876543210" starts
     * validation with the lower progress bar.
     */
    public final View.OnClickListener submitClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String enteredMobNo = mobileEdit.getText().toString();
            if (enteredMobNo.length() >= 10) {
                mobileEdit.onEditorAction(EditorInfo.IME_ACTION_DONE); // this will hide keyboard
                progressBar.setVisibility(View.VISIBLE);
                mobileNumberValidation(enteredMobNo);
            } else {
                textInputLayout.setError(getResources().getString(R.string.error_mobile));
            }
        }
    };

    /**
     * Pre-fills the field from the "mobileNumber" extra when StringHelper.validateWithStringNull
     * accepts it. Otherwise the field is set empty.
     */
    private void autoCheckMobileNumber() {
        Intent intent = getIntent();
        String mobileNumberFromIntent = intent.getStringExtra("mobileNumber");
        if (StringHelper.validateWithStringNull(mobileNumberFromIntent)) {
            mobileEdit.setText(mobileNumberFromIntent);
        } else {
            mobileEdit.setText(null);
        }
    }


    @Override
    public void onBackPressed() {
        onBackPressOperations();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_step_new);
        databaseHelper= new DatabaseHelper(getApplicationContext());
        sharedPreferences = getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE,
                Context.MODE_PRIVATE);
        // The shared Volley queue receives every request this screen sends.
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        // The action bar is hidden on this screen. The up-button flag is still set on it.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        progressBar = findViewById(R.id.progress_first_step_verifcation);
        progressBarFirst = findViewById(R.id.progress_first_step_verifcation_first);
        linearContinueLayout = findViewById(R.id.continue_linear);
        continueTv = findViewById(R.id.continue_with_mobile_number);
        textInputLayout = findViewById(R.id.mobile_verify_txt_input_layout);
        linearLayout = findViewById(R.id.linear_mobile_verify);
        mobileEdit = findViewById(R.id.mobile_edit);
        enterMobileTv = findViewById(R.id.enter_mobile_tv);
        viewFlipper = findViewById(R.id.mobile_verify_view_flipper);
        submitTv = findViewById(R.id.submit_tv);
        // Switches to the entry form first, then opens the hint picker after a short delay.
        enterMobileTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewFlipper.setDisplayedChild(1);
                processShowMobileNumber();
            }
        });
        submitTv.setOnClickListener(submitClickListner);

        // Runs before the TextWatcher below is attached, so a pre-filled number does not go
        // through validateStartwithZero at this point.
        autoCheckMobileNumber();

        // Each edit clears the field error and runs the leading-digit check.
        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                textInputLayout.setError(null);
                // If this empties the field, setText re-enters this callback with an empty string.
                // That string starts with no digit, so the recursion stops after one level.
                validateStartwithZero(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Read once in onCreate and captured by the continue listener. A number saved later in
        // this session is not picked up until the activity is recreated.
        final String mobileNumber = sharedPreferences.getString("mobileNumber", null);
        // With a saved number such as 9876543210, the link reads the continue_with_text string,
        // then " '9876543210' ", then continue_with_text_end. Without a saved number, the whole
        // continue row is hidden.
        if (StringHelper.isStringNotEmptyOrNotNull(mobileNumber)) {
            String text = getResources().getString(R.string.continue_with_text) + " '" + mobileNumber + "' " +
                    getResources().getString(R.string.continue_with_text_end);
            continueTv.setText(text);
        } else {
            linearContinueLayout.setVisibility(View.GONE);
        }

        continueTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saved numbers shorter than 10 characters are ignored without any message.
                // Progress is shown on the first-screen bar, not the form bar.
                if (StringHelper.isStringNotEmptyOrNotNull(mobileNumber)) {
                    if (mobileNumber.length() >= 10) {
                        mobileEdit.onEditorAction(EditorInfo.IME_ACTION_DONE); // this will hide keyboard
                        progressBarFirst.setVisibility(View.VISIBLE);
                        mobileNumberValidation(mobileNumber);
                    }
                }
            }
        });

        String mobileNumberLanguage = sharedPreferences.getString("language", null);
        Locale myLocale = null;
        if (StringHelper.validateWithStringNull(mobileNumberLanguage)) {
            myLocale = new Locale(mobileNumberLanguage);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the soft keyboard whenever the screen stops being visible.
        hideKeyboard();
    }

    @Override
    public void onDestroy() {
        // Releases the hint-picker client before the activity is torn down.
        if (hintApiClient != null) {
            hintApiClient.disconnect();
            hintApiClient = null;
        }
        super.onDestroy();
    }

    /**
     * If the text starts with any digit from 0 to 5, the trimmed text is replaced within itself,
     * which always gives "", so the field is emptied. Only entries starting with 6 to 9 (or with a
     * space) stay. For example, typing "5" clears the field, while "98" is kept.
     */
    private void validateStartwithZero(String mobileNumber) {

        if (mobileNumber.startsWith("0") || mobileNumber.startsWith("1") ||
                mobileNumber.startsWith("2") || mobileNumber.startsWith("3") ||
                mobileNumber.startsWith("4") || mobileNumber.startsWith("5")) {
            mobileNumber = mobileNumber.trim().replace(mobileNumber.trim(), "");
            mobileEdit.setText(mobileNumber);
        }
    }

    /**
     * Waits 350 ms after the flipper switches, then requests the hint. The Handler uses the looper
     * of the calling thread, which is the UI thread here because this is called from a click.
     */
    private void processShowMobileNumber() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getMobileNumber();
            }
        }, 350);
    }

    /**
     * Forces the soft keyboard on through the layout's window token, then focuses the number field
     * so typed text goes there.
     */
    private void openKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInputFromWindow(linearLayout.getApplicationWindowToken(),
                    InputMethodManager.SHOW_FORCED, 0);
        }
        mobileEdit.requestFocus();
    }

    /**
     * Disconnects any earlier client, then builds, connects and stores a new credentials client.
     * It asks for a phone-number hint picker. The picker's result returns to onActivityResult
     * under request code 56. The connection callbacks do nothing, and a failure to launch the
     * picker is only printed.
     */
    private void getMobileNumber() {
        if (hintApiClient != null) {
            hintApiClient.disconnect();
        }
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.CREDENTIALS_API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {

                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                    }
                })
                .build();
        googleApiClient.connect();
        // Stored so the next call or onDestroy can disconnect this client.
        hintApiClient = googleApiClient;

        // setPhoneNumberIdentifierSupported makes the picker offer phone numbers as the credential
        // id.
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(
                googleApiClient, hintRequest);
        try {
            // 56 is the request code that onActivityResult matches. The fill-in intent is null and
            // the flag arguments are zero, so the picker is launched unchanged.
            startIntentSenderForResult(intent.getIntentSender(),
                    56, null, 0, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no view in the window has focus, because a window token is needed to hide
     * the keyboard.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (getWindow().getCurrentFocus() != null && imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the hint picker result is handled here. If it was not OK (for example, the picker
        // was dismissed), the keyboard opens after 100 ms so the user can type instead.
        if (requestCode == 56) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Credential credentials = data.getParcelableExtra(Credential.EXTRA_KEY);
                    if (credentials != null) {
                        // The id is cleaned of "+91" and of spaces. For example, "+91 98765 43210"
                        // becomes "9876543210".
                        String mobNumWith91 = credentials.getId();
                        if (StringHelper.validateWithStringNull(mobNumWith91) && !mobNumWith91.isEmpty()) {
                            if (mobNumWith91.contains("+91")) {
                                mobNumWith91 = mobNumWith91.replace("+91", "");
                            }
                            if (mobNumWith91.contains(" ")) {
                                mobNumWith91 = mobNumWith91.replace(" ", "");
                            }
                            // setText fires the TextWatcher, so a cleaned number starting with 0
                            // to 5 empties the field. Validation below still uses the local
                            // string, not the field.
                            mobileEdit.setText(mobNumWith91 + "");
                            // The cursor is moved to the end only for numbers of 10 characters or
                            // fewer.
                            if (mobNumWith91.length() <= 10) {
                                mobileEdit.setSelection(mobNumWith91.length());
                            }
                            progressBar.setVisibility(View.VISIBLE);
                            // Unlike the submit button, no minimum length is checked before a
                            // picked number is validated.
                            mobileNumberValidation(mobNumWith91);
                        }
                    }
                }
            } else {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openKeyboard();
                    }
                }, 100);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen under the name "MobileNumberVerifyFirstStep" each time it comes to
        // the foreground.
        trackScreenView("MobileNumberVerifyFirstStep");
    }

    private void mobileNumberValidation(final String mobileNumber) {
        // While this is true, back from child 1 of the flipper is ignored. It is set back to false
        // when either listener receives the result.
        onGoingProcess = true;
        // Stored before the request so a later captcha dialog and OTP page use this exact trimmed
        // number.
        validatedMobileNumber = mobileNumber.trim();
        // Both buttons are disabled and hidden so a second request cannot start. Each listener
        // below restores them.
        submitTv.setEnabled(false);
        continueTv.setEnabled(false);
        submitTv.setVisibility(View.GONE);
        continueTv.setVisibility(View.GONE);
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.VALIDATE_MOBILE);
        customUrlBuilder.addParameter("mobileNo", mobileNumber.trim());
        // This first call asks the server not to send an OTP and passes an empty captcha. It only
        // learns whether the number belongs to a verified user and gets a captcha image.
        customUrlBuilder.addParameter("sendOTP",Boolean.toString(false));
        customUrlBuilder.addParameter("captcha","");
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, customUrlBuilder.getUrlWithParams(), null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("response=", "" + String.valueOf(response));
                        submitTv.setEnabled(true);
                        continueTv.setEnabled(true);
                        onGoingProcess = false;
                        progressBar.setVisibility(View.GONE);
                        progressBarFirst.setVisibility(View.GONE);
                        submitTv.setVisibility(View.VISIBLE);
                        continueTv.setVisibility(View.VISIBLE);
                        showApiError(response);
                        Log.d("responseVerification", "" + String.valueOf(response));
                        try {
                            String statusCode = response.getString("statusCode");
                            // statusCode is compared as a string. A missing key throws and is
                            // caught, leaving the buttons visible.
                            if ("200".equals(statusCode)){
                                // JSONObject.get throws when "data" is absent, so a missing key
                                // goes to the catch rather than the null check.
                                if (response.get("data") != null) {
                                    JSONObject jsonObject = response.getJSONObject("data");
                                    getSuccessResponse(jsonObject);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("responseVerification", "error " + String.valueOf(error));
                        submitTv.setEnabled(true);
                        continueTv.setEnabled(true);
                        onGoingProcess = false;
                        progressBar.setVisibility(View.GONE);
                        progressBarFirst.setVisibility(View.GONE);
                        submitTv.setVisibility(View.VISIBLE);
                        continueTv.setVisibility(View.VISIBLE);
                        showServerError(error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // No auth key is sent because the user is not logged in yet.
                return GetHeaderValue.getHeaderRequest(null, null, null, null);
            }
        };
        // 30 s timeout with 0 retries, so a slow validation is sent only once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Second call to the same endpoint, now with sendOTP=true and the captcha the user typed. A
     * modal progress dialog blocks input until the server answers. Status 200 opens the OTP page.
     * A 422 whose message is "Invalid captcha" shows a toast and reopens the dialog from the
     * returned data. Any other 422 goes to showApiError. Other statuses change nothing on screen.
     */
    private void mobileNumberValidationSendOtp(final String mobileNumber,final String captchaCode) {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "",
                getResources().getString(R.string.process), true);
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.VALIDATE_MOBILE);
        customUrlBuilder.addParameter("mobileNo", mobileNumber);
        customUrlBuilder.addParameter("sendOTP",Boolean.toString(true));
        // The "" prefix turns the captcha into a string even if it were null.
        customUrlBuilder.addParameter("captcha", ""+captchaCode);
        Log.d("validateMobile_yyyy", "ee");
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, customUrlBuilder.getUrlWithParams(), null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("validateMobileuioplj", "" + String.valueOf(response));
                        // Dismissing a dialog after the activity has started finishing is skipped.
                        if (!isFinishing() && progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        try {
                            String statusCode = response.getString("statusCode");
                            if ("200".equals(statusCode)) {
                                if (response.get("data") != null) {
                                    sendToOTPPage(response.getJSONObject("data"));
                                }
                            } else if ("422".equals(statusCode)) {
                                String message = response.getString("message");
                                if ("Invalid captcha".equals(message)) {
                                    Toast.makeText(getApplicationContext(), "Invalid captcha code!", Toast.LENGTH_LONG).show();
                                    JSONObject jsonObject = response.getJSONObject("data");
                                    // Reuses the validation handler on the new data. It shows a
                                    // fresh dialog with the captcha the server just returned, or
                                    // opens login if that data marks the number as an existing
                                    // verified user.
                                    getSuccessResponse(jsonObject);
                                } else {
                                    showApiError(response);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isFinishing() && progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        showServerError(error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null, null, null);
            }
        };
        // 20 s timeout with 0 retries, so the server is never sent the same OTP request twice by
        // Volley.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Reads realCaptcha first, so a reply without it throws and nothing happens, not even the
     * login path. Only newUser=false together with mobileVerified=true goes to login. Every other
     * combination of the two flags opens the captcha dialog.
     */
    private void getSuccessResponse(final JSONObject response) {
        final Intent intent;
        onGoingProcess = false;
        submitTv.setEnabled(true);
        try {
            Log.d("getSuccessResponse=", "getSuccessResponse");
            final String captchaCode =response.getString("realCaptcha");
            if (response.getBoolean("newUser") == false && response.getBoolean("mobileVerified") == true) {
                intent = new Intent(getApplicationContext(), LoginActivity.class);
                // The server's mobileNo is what LoginActivity receives and what the continue link
                // will offer next time.
                intent.putExtra("mobileNumber", response.getString("mobileNo"));

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("mobileNumber", response.getString("mobileNo"));
                editor.apply();

                // CLEAR_TOP reuses an existing LoginActivity in the task instead of stacking
                // another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.in_left, R.anim.in_right);
            }
            else{
                dialogConfirmMobNo(captchaCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the Base64 captcha text into a bitmap. An empty string yields null, and
     * BitmapFactory also returns null for bytes it cannot decode, so the image view is then left
     * empty.
     */
    private  Bitmap bytesToImage(String captcha){
        Bitmap bitmap = null;
        if(!captcha.isEmpty()){
            byte[] decodedString = Base64.decode(captcha, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }
        return bitmap;
    }


    /**
     * Builds a non-cancelable dialog from dialog_confirm_mobno showing the captcha image and the
     * validated number. Only Confirm (with a non-empty captcha) or Edit can close it.
     */
    private void dialogConfirmMobNo(final String captcha) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_confirm_mobno, null);

        builder.setView(view);
        TextView ed_mobNo = view.findViewById(R.id.mobNo);
        final ImageView iv_captcha = view.findViewById(R.id.verify_captcha);
        final EditText captcha_value = view.findViewById(R.id.captcha_code_value);
        Button btn_confirm = view.findViewById(R.id.id_confirm_mobile_numers);
        Button btn_edit = view.findViewById(R.id.id_editMobile);

        iv_captcha.setImageBitmap(bytesToImage(captcha));
        // The number shown and later sent with the captcha is the one passed to the earlier
        // validation, not whatever the edit field holds when the dialog opens.
        final String mobileNumberVerify = validatedMobileNumber;
        ed_mobNo.setText(mobileNumberVerify);

        final AlertDialog dialog = builder.create();
        // With cancel disabled, back and outside taps do not close the dialog, so the user must
        // choose one of the two buttons.
        dialog.setCancelable(false);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Only an empty field is rejected, so a captcha of spaces is still sent.
                    if(captcha_value.getText().length() == 0){
                        Toast.makeText(getApplicationContext(),"Please enter captcha code!",Toast.LENGTH_LONG).show();
                    }else{
                        final String captchaEntered = captcha_value.getText().toString();
                       // The OTP request starts before the dialog is dismissed. Its progress
                       // dialog is shown on the activity, not inside this dialog.
                       mobileNumberValidationSendOtp(mobileNumberVerify,captchaEntered);
                        dialog.dismiss();
                    }
            }
        });
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog and brings up the keyboard so the user can correct the number
                // and submit again.
                dialog.dismiss();
                openKeyboard();
            }
        });
        dialog.show();
        if (dialog.getWindow() != null) {
            // The animation is set through the window attributes after show(), when the window is
            // known to exist.
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationLeftRight;
        }
        // the dialog uses its own buttons, so the built-in ones may not exist
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(getResources().getColor(R.color.black_87));
        }
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(getResources().getColor(R.color.black_87));
        }
    }


    /**
     * Needs a "token" in the data. Without one, the exception is printed and the user stays on
     * this screen. The number forwarded is validatedMobileNumber, not any number in the reply.
     */
    private void sendToOTPPage(JSONObject jsonObject) {
        try {
            Intent intent = new Intent(getApplicationContext(), MobileNumberVerifySecondStep.class);
            intent.putExtra("token", jsonObject.getString("token"));
            intent.putExtra("mobileNumber", validatedMobileNumber);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a login reply. It reads authkey and has_user_password, starts GetShopDetailsService
     * with the key, and saves the shop name, phone number and key. The editor is applied only if
     * every key is present, so a missing key saves none of them. The language service, membership
     * fetch, token registration and home navigation are still attempted afterwards.
     */
    private void gotoHomeActivityAndSavingAuthkeyAndGenerateGcmId(final JSONObject jsonObject) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String authkey = null;
        try {
            authkey = jsonObject.getString(SharedPreferencesConstant.AUTHKEY_KEY);
            boolean has_user_password = jsonObject.getBoolean("has_user_password");

            Intent intent = new Intent(this, GetShopDetailsService.class);

            intent.putExtra(SharedPreferencesConstant.AUTHKEY_KEY, authkey);
            startService(intent);
            final String shopName = jsonObject.getString(SharedPreferencesConstant.SHOPNAME);

            final String phoneNo = jsonObject.getString("phoneNo");
            editor.putBoolean("has_user_password", has_user_password);
            editor.putString(SharedPreferencesConstant.SHOPNAME, shopName);
            editor.putString("mobileNumber", phoneNo);
            editor.putString(SharedPreferencesConstant.AUTHKEY_KEY, authkey);
            editor.apply();

        } catch (Exception e) {
            e.printStackTrace();
            // Resetting to null makes getShopMemberShip return early even if the key itself had
            // been read before a later key failed.
            authkey = null;
        }

        Intent languageSetIntent = new Intent(this, LanguageService.class);
        startService(languageSetIntent);

        getShopMemberShip(authkey);

        try {
            Intent registrationIntent = new Intent(getApplicationContext(), RegistrationIntentServiceToSendTokenInBackground.class);
            startService(registrationIntent);
        } catch (Exception e) {
        }
        try {
            // Navigation needs "phoneNo". If it is missing, the user stays here and the exception
            // is dropped.
            gotoHomeActivity(jsonObject.getString("phoneNo"));
        } catch (Exception e) {

        }
    }

    /**
     * Opens HomeActivity and finishes this screen. The last-login number and the database count
     * are written after finish(), which does not stop this method from running to the end.
     */
    private void gotoHomeActivity(String phoneNumber) {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.in_left, R.anim.in_right);

        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putString("lastLoginMobNumber", phoneNumber);
        sharedPreferencesEditor.apply();

        insertMobileIntoDatabase(phoneNumber);
    }

    /**
     * Updates a login counter per number in khata_mobile_entry. An existing row has its
     * login_count raised by one and updated_at set to now, for example 3 becomes 4. A new number
     * is inserted with count 1 and equal created and updated times.
     */
    private void insertMobileIntoDatabase(String phoneNumber) {
        Log.d("UpdateOrnOt","insideInsert"+phoneNumber);
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        //first check whether the given number is already in the list
        String query = "SELECT * FROM khata_mobile_entry WHERE MOBILE_NUMBER=?";
        Cursor cursor = sqLiteDatabase.rawQuery(query,new String[]{phoneNumber});
        if(cursor.moveToFirst()){
            //mobile already in DB so update the count
            String query2 ="SELECT login_count FROM khata_mobile_entry WHERE MOBILE_NUMBER=?";
            Cursor cursor1 = sqLiteDatabase.rawQuery(query2,new String[]{phoneNumber});
            // Stays 0 if the count query returns no row, so the update then writes 1.
            int count=0;
           if(cursor1.moveToFirst()){
               count = cursor1.getInt(cursor1.getColumnIndex("login_count"));
               Log.d("countcount",""+count);
           }
           count = count+1;
            // The timestamp and count are built into the SQL text, while the number is bound as a
            // parameter.
            query ="UPDATE "+"khata_mobile_entry"+" SET "+"updated_at"+"='"+dateFormat.format(new Date())+"',"
                    +"login_count"+"="+count+ " WHERE "+"MOBILE_NUMBER"+"=?";
           sqLiteDatabase.execSQL(query,new Object[]{phoneNumber});
            cursor1.close();

        }else{
            //insert a new  entry in the DB
            ContentValues values = new ContentValues();
            values.put("MOBILE_NUMBER",phoneNumber);
            values.put("login_count",1);
            values.put("created_at",dateFormat.format(new Date()));
            values.put("updated_at",dateFormat.format(new Date()));
            sqLiteDatabase.insert("khata_mobile_entry",null,values);
        }
        // Both the outer cursor and the database are closed on both paths.
        cursor.close();
        sqLiteDatabase.close();
    }

    /**
     * Skipped when there is no auth key. Otherwise it fetches the shop membership with the key in
     * the headers and passes the "data" object to getAllTxn. Request errors go to
     * QuietErrorListener.instance.
     */
    private void getShopMemberShip(final String authkey) {
        if (authkey == null) {
            return;
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, ServiceApi.GET_SHOPMEMBERSHIP, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                showApiError(response);
                try {
                    JSONObject jsonObject = response.getJSONObject("data");
                    getAllTxn(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, QuietErrorListener.instance) {

            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null, null, authkey);
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);

    }
    /**
     * Writes the multi-user flag as false first, but the editor is applied only inside the match
     * branch. So the stored value changes only when a feature qualifies, and otherwise the earlier
     * stored value stays.
     */
    private void getAllTxn(final JSONObject jsonObject) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KhataConstants.DOES_SHOP_HAVE_MULTI_USER, false);
        // The outer loop runs once per key in data, and each pass scans the same "features" array,
        // giving the same result as one pass.
        for (int l = 0; l < jsonObject.length(); l++) {
            try {
                JSONArray featureArray = jsonObject.getJSONArray("features");
                for (int j = 0; j < featureArray.length(); j++) {
                    JSONObject obj = featureArray.getJSONObject(j);
                    int type = obj.getInt("featureType");
                    // Only a feature with featureType 9 that is creditBased and has a credits
                    // object counts. A creditTotal of 1 leaves the flag alone, while 2 or more
                    // stores true.
                    if (type == 9){
                        boolean purchased = obj.getBoolean("creditBased");
                        if (purchased) {
                            if (obj.has("credits")){
                                JSONObject object = obj.getJSONObject("credits");
                                if (object != null){
                                    int creditTotal = object.getInt("creditTotal");
                                    if (creditTotal>1){
                                        editor.putBoolean(KhataConstants.DOES_SHOP_HAVE_MULTI_USER, true);
                                        editor.apply();
                                    }
                                }
                            }
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Only a 401 with a JSON body gets a message. The body bytes are read as UTF-8 and the
     * "message" field is toasted. Timeouts and connection failures have no networkResponse and
     * show nothing, as do other status codes.
     */
    private void showServerError(VolleyError volleyError) {
        NetworkResponse networkResponse = volleyError.networkResponse;
        if (networkResponse != null) {
            if (networkResponse.statusCode == 401) {
                try {
                    String mError = new String(networkResponse.data, "UTF-8");
                    JSONObject jsonObject = new JSONObject(mError);
                    if (jsonObject.optString("message") != null) {
                        String message = jsonObject.optString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * On the entry form, back returns to child 0 unless a validation is in flight, in which case
     * it is ignored. From child 0, finishAffinity closes this activity and every activity below it
     * with the same affinity.
     */
    private void onBackPressOperations() {
        if (viewFlipper.getDisplayedChild() == 1) {
            if (onGoingProcess == false) {
                viewFlipper.setDisplayedChild(0);
            }
        } else {
            finishAffinity();
        }
    }

    /**
     * The preference is applied before the broadcast, so the receiver runs after the flag is
     * written. The receiver is told the caller through fromWhichPage 19.
     */
    private void setUpNotificationProcessForUserWhoDoesntHaveAuthKey() {
        // showing notification to check "Safe Khata" only for Khata users who does not have authKey
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("showSafeKhataNotification",
                false);
        editor.apply();

        Intent intent = new Intent(MobileNumberVerifyFirstStep.this,
                SetAlarmForNotificationReceiver.class);
        intent.putExtra("fromWhichPage",
                19);
        sendBroadcast(intent);
    }

    /**
     * If "from_more" holds a value that passes StringHelper.validateWithStringNull, that value is
     * compared with itself and matches. The user then goes to HomeActivity with this screen's
     * extras and the key is removed. If the key is absent, equalsIgnoreCase(null) is false and the
     * else branch runs.
     */
    private void trueCallerProcess() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        final String fromMorePage = StringHelper.validateWithStringNull(sharedPreferences.
                getString("from_more", null)) ? sharedPreferences.getString("from_more", "") : "";
        if (fromMorePage.equalsIgnoreCase(sharedPreferences.getString("from_more", null))) {
            Intent intent;
                intent = new Intent(getApplicationContext(), HomeActivity.class);
                // Forwards the number and navigation flag this screen was started with, and marks
                // that the user did not come from sign-up.
                intent.putExtra("mobileNumber", getIntent().getStringExtra("mobileNumber"));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("flagNavigation", getIntent().getBooleanExtra("flagNavigation", false));
                intent.putExtra("fromSignUp", false);
                startActivity(intent);
                finish();
            editor.remove("from_more");
            editor.apply();
        } else {
            // Stays false if TrueCallerHelper throws, so a failing check still shows the entry
            // form.
            boolean isTrueCallerUsed = false;
            try {
                isTrueCallerUsed = TrueCallerHelper.canTrueCallerBeUsed(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isTrueCallerUsed) {
                viewFlipper.setDisplayedChild(1);
            }
        }
    }
}
