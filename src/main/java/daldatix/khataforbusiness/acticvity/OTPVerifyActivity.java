/*
 * Runs the OTP step of a password reset in one of two modes, picked by the OTP_VERFICATION_FROM
 * intent extra, which counts as the login mode when absent. In login mode it requests an OTP for
 * the mobile number passed in the intent. It then shows a captcha dialog built from the base64
 * image the server returns, repeats the request with the typed captcha, and verifies the entered
 * OTP to get a token. In the other mode it reads an auth key from shared preferences, requests an
 * OTP with it, stores the returned tokenNumber and later sends that token back with the OTP.
 * Either way, a successful verification opens FORGOTPasswordChangePassword with the mobile number
 * and token and finishes this screen. A 30-second countdown locks the resend and report-issue
 * links, and an SMS Retriever listener can fill in and submit the OTP by itself.
 */
package daldatix.khataforbusiness.acticvity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.goodiebag.pinview.Pinview;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.ContactUtils;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.MySMSBroadcastReceiver;
import daldatix.khataforbusiness.utility.PackageUtils;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.SmsListener;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class OTPVerifyActivity extends CustomAppActivity {
    /**
     * OTP entry widget; its length decides whether the enter button is enabled, and the SMS
     * listener writes into it directly.
     */
    public Pinview pinviewed;
    public TextView timeCounter , reportIssueTv;
    public Button enterBtnOtp;
    public TextView resendOtp;
    public ProgressBar progressBar;
    /**
     * Seconds left in the resend countdown, reset to 30 by disableResendOtp and lowered by one per
     * tick to drive the timer label.
     */
    public int time;
    /**
     * Token from the auth-key OTP request; it stays null until sendOtpFromInsideWithAuthKey gets a
     * 200 reply, and only the auth-key verification path reads it.
     */
    public String tokenNumber = null;
    public VolleySingleton volleySingleton;
    public SharedPreferences sharedPreferences;
    /**
     * Blocking dialog shown while an issue report is sent; each place that dismisses it also sets
     * it to null, so the null check stops a second dismiss.
     */
    public ProgressDialog progressDialog;
    /**
     * Latest countdown started by disableResendOtp, kept so onDestroy can cancel it.
     */
    private CountDownTimer resendTimer;



    public View.OnClickListener reportListner = (View v)  ->
    {
        reportAnIssue();
    };

    /**
     * Re-requests the OTP using the same mode choice as onCreate, then restarts the 30-second
     * lockout whatever happened, since disableResendOtp runs even when the auth key is missing and
     * only a toast was shown.
     */
    public View.OnClickListener resendClickListnr = (View v) ->
    {
        if (getIntent().getIntExtra(KhataConstants.OTP_VERFICATION_FROM,KhataConstants.LOGIN_ACTIVITY) == KhataConstants.LOGIN_ACTIVITY )
            reSendOTP();
        else
        {
            // The auth-key branch needs a stored key; without one it shows a generic error toast
            // and sends nothing.
            String authKey = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY,null);
            if (StringHelper.validateWithStringNull(authKey))
            {
                sendOtpFromInsideWithAuthKey(authKey);
            }
            else
            {
                Toast.makeText(getApplicationContext() ,getResources().getString(R.string.something_went_wrong_text_toast) , Toast.LENGTH_SHORT).show();
            }
        }

        disableResendOtp();
    };

    /**
     * Submits the PIN only when at least four digits are in; otherwise it disables the button
     * again, so a tap on a short PIN does nothing.
     */
    public View.OnClickListener enterClickListnr = (View v) ->
    {
        if ( pinviewed.getPinLength() >= 4)
        {
            enterBtnOtp.setEnabled(true);
            if (getIntent().getIntExtra(KhataConstants.OTP_VERFICATION_FROM,KhataConstants.LOGIN_ACTIVITY) == KhataConstants.LOGIN_ACTIVITY )
                OTPVerification(pinviewed.getValue());
            else
            {
                String authKey = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY,null);
                if (StringHelper.validateWithStringNull(authKey))
                {
                    otpVerificationForResettingPasswordFromInside(authKey , pinviewed.getValue());
                }
                else
                {
                    Toast.makeText(getApplicationContext() ,getResources().getString(R.string.something_went_wrong_text_toast) , Toast.LENGTH_SHORT).show();
                }
            }
        }
        else
            enterBtnOtp.setEnabled(false);
    };


    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otpverify);
        // Preferences are opened before any request so the auth-key branch below can read
        // AUTHKEY_KEY.
        sharedPreferences = getSharedPreferences( KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE );
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().hide();
        }
        // Views must be bound first, because the OTP request below shows progressBar and the
        // countdown writes to timeCounter.
        layoutSettingsAndListeners();
        // The first OTP is requested as soon as the screen opens.
        if (getIntent().getIntExtra(KhataConstants.OTP_VERFICATION_FROM,KhataConstants.LOGIN_ACTIVITY) == KhataConstants.LOGIN_ACTIVITY )
            reSendOTP();
        else
        {
            String authKey = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY,null);
            if (StringHelper.validateWithStringNull(authKey))
            {
                sendOtpFromInsideWithAuthKey(authKey);
            }
            else
            {
                Toast.makeText(this ,getResources().getString(R.string.something_went_wrong_text_toast) , Toast.LENGTH_SHORT).show();
            }
        }
        // The app's SMS listener is bound only after the retriever client starts successfully; a
        // failure is ignored, which leaves manual entry as the only way in.
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess( Void aVoid ) {
                smsReceiver();
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure( @NonNull Exception e ) {

            }
        });

        // The button's look and state follow the PIN length on every change, so deleting a digit
        // below four greys it out and disables it again.
        pinviewed.setPinViewEventListener(new Pinview.PinViewEventListener() {
            @Override
            public void onDataEntered( Pinview pinview , boolean fromUser ) {
                if ( pinview.getPinLength() >= 4)
                {
                    enterBtnOtp.setTextColor(getResources().getColor(R.color.white));
                    enterBtnOtp.setBackground(getResources().getDrawable(R.drawable.button_back_blue_4dp));
                    enterBtnOtp.setEnabled(true);
                    // toggleSoftInput flips the keyboard's visibility rather than only showing it,
                    // and it runs on every change while the length is four or more.
                    InputMethodManager imm = (InputMethodManager)getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
                    if (imm!=null)
                    {
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }
                }
                else
                {
                    enterBtnOtp.setTextColor(getResources().getColor(R.color.white));
                    enterBtnOtp.setBackgroundColor(getResources().getColor(R.color.dark_grey));
                    enterBtnOtp.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen under a fixed name through the base activity's trackScreenView.
        trackScreenView("OTPVerifyActivity");
    }

    /**
     * Hooks into MySMSBroadcastReceiver so an incoming OTP SMS fills the PIN view and is verified
     * at once, through the same mode switch the enter button uses.
     */
    private void smsReceiver() {

        MySMSBroadcastReceiver.bindListener(new SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                // The last 4-digit group in the SMS is taken as the OTP
                Matcher m = Pattern.compile("(|^)\\d{4}").matcher(messageText);
                // The outer loop body runs at most once, because the inner do-while uses up every
                // remaining match. For example, "Code 1234 ref 56789" matches 1234 and then 5678,
                // so OTP becomes 5678.
                while (m.find()) {
                    String OTP = null;
                    do {
                        OTP = m.group();
                    } while (m.find());
                    // OTP is never null here, because the body is entered only after a successful
                    // find.
                    if (OTP != null) {
                        pinviewed.setValue(OTP);
                        if (getIntent().getIntExtra(KhataConstants.OTP_VERFICATION_FROM,KhataConstants.LOGIN_ACTIVITY) == KhataConstants.LOGIN_ACTIVITY )
                            OTPVerification(pinviewed.getValue());
                        else
                        {
                            String authKey = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY,null);
                            if (StringHelper.validateWithStringNull(authKey))
                            {
                                otpVerificationForResettingPasswordFromInside(authKey , pinviewed.getValue());
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext() ,getResources().getString(R.string.something_went_wrong_text_toast) , Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The progress dialog is dismissed and cleared before finishing so it does not outlive the
        // activity.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        finish();
        // A custom exit animation replaces the default transition for this finish.
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
        super.onBackPressed();
    }

    /**
     * Binds the views and wires the three click listeners. The enter button starts disabled until
     * four digits are typed, and the first countdown starts here, so resend and report stay locked
     * for the first 30 seconds.
     */
    private void layoutSettingsAndListeners()
    {
        progressBar = findViewById(R.id.progress_otp);
        reportIssueTv = findViewById(R.id.reportanissue_otp);
        pinviewed = findViewById(R.id.pinview_ed_otp);
        enterBtnOtp = findViewById(R.id.btnEnter_otp);
        timeCounter = findViewById(R.id.timecounter);
        resendOtp = findViewById(R.id.resend_otp);

        reportIssueTv.setOnClickListener(reportListner);
        enterBtnOtp.setOnClickListener(enterClickListnr);
        resendOtp.setOnClickListener(resendClickListnr);

        // These enable calls and grey colours are overwritten by the first countdown tick; the
        // links become tappable only in onFinish.
        resendOtp.setEnabled(true);
        reportIssueTv.setEnabled(true);
        resendOtp.setTextColor(Color.GRAY);
        reportIssueTv.setTextColor(Color.GRAY);
        enterBtnOtp.setEnabled(false);
        disableResendOtp();

    }

    /**
     * First request of the login flow: posts the intent's mobile number with an empty captcha to
     * the forgot-password endpoint, with the parameters in the URL and no body.
     */
    private void reSendOTP()
    {
        progressBar.setVisibility(View.VISIBLE);
        CustomUrlBuilder builder = new CustomUrlBuilder();
        builder.setUrl(ServiceApi.FORGOT_PASSWORD_REQUEST);
        builder.addParameter("mobileNo" , getIntent().getStringExtra("mobileNumber"));
        builder.addParameter("otpViaCall", String.valueOf(false));
        builder.addParameter("captcha" ,"");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, builder.getUrlWithParams(),null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        progressBar.setVisibility(View.GONE);
                        // showApiError gets every reply before the status check, so non-200
                        // statuses are left to it here.
                        showApiError(response);
                        try
                        {
                            // Android's org.json getString turns a numeric value into text, so a
                            // statusCode sent as 200 or as "200" both match.
                            if("200".equals(response.getString("statusCode")))
                            {
                                Log.d("otpRequestResponse" , "200: " + response);
                                // A 200 here carries the captcha image as base64 in
                                // data.realCaptcha, and the next request goes out only after the
                                // user answers it in dialogConfirmMobNo. A missing key throws and
                                // lands in the catch, so no dialog appears.
                                String realCaptcha = response.getJSONObject("data").getString("realCaptcha");
                                dialogConfirmMobNo(realCaptcha);
                                Toast.makeText(getApplicationContext(),""+response.getString("message") , Toast.LENGTH_LONG).show();


                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On a network or HTTP failure only the spinner is hidden; no message is shown.
                progressBar.setVisibility(View.GONE);
            }

        }
        ) {
            @Override
            public Map<String, String> getHeaders()
            {
                return GetHeaderValue.getHeaderRequest(null, null, null, null);
            }
        };

        volleySingleton.addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Repeats the forgot-password request with the typed captcha. A 200 just shows the server
     * message. A 422 whose message is exactly "Invalid captcha" shows a fresh captcha from
     * data.realCaptcha, so the user can retry without leaving the screen.
     */
    private void reSendOTPWithCaptcha(String captcha)
    {
        progressBar.setVisibility(View.VISIBLE);
        Log.d("otpReque","hellozskjhnzsjk ");
        CustomUrlBuilder builder = new CustomUrlBuilder();
        builder.setUrl(ServiceApi.FORGOT_PASSWORD_REQUEST);
        builder.addParameter("mobileNo" , getIntent().getStringExtra("mobileNumber"));
        builder.addParameter("otpViaCall",String.valueOf(false));
        builder.addParameter("captcha",""+captcha);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, builder.getUrlWithParams(),null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        progressBar.setVisibility(View.GONE);
                        try
                        {
                            if("200".equals(response.getString("statusCode")))
                            {
                                Log.d("otpRequestResponse" , "200: " + response);

                                Toast.makeText(getApplicationContext(),""+response.getString("message") , Toast.LENGTH_LONG).show();
                            }
                            else if("422".equals(response.getString("statusCode")))
                            {
                                if("Invalid captcha".equals(response.getString("message")))
                                {
                                    Toast.makeText(getApplicationContext(),"Invalid captcha code!" , Toast.LENGTH_LONG).show();
                                    String realCaptcha = response.getJSONObject("data").getString("realCaptcha");
                                    dialogConfirmMobNo(realCaptcha);
                                }
                                else
                                {
                                    // Any other 422 message goes to showApiError, and statuses
                                    // other than 200 and 422 get no handling here, unlike
                                    // reSendOTP, which passes every reply to showApiError.
                                    showApiError(response);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                progressBar.setVisibility(View.GONE);
            }

        }
        ) {
            @Override
            public Map<String, String> getHeaders()
            {
                return GetHeaderValue.getHeaderRequest(null, null, null, null);
            }
        };

        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Starts a 30-second lockout of the resend and report links. The label uses the time field,
     * not millisUntilFinished: the first tick shows 00:30, then 00:29 and so on, one step per
     * tick, until onFinish clears the label and re-enables both links.
     */
    private void disableResendOtp() {
        time = 30;
        resendTimer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                timeCounter.setText("00:" + checkDigit(time));
                time--;
                // Disabling on every tick, not just once, keeps the links locked even though
                // layoutSettingsAndListeners enabled them just before.
                resendOtp.setEnabled(false);
                reportIssueTv.setEnabled(false);
                resendOtp.setTextColor(Color.GRAY);
                reportIssueTv.setTextColor(Color.GRAY);
            }

            public void onFinish() {
                Log.d("finishmethod", "finishmethod");
                timeCounter.setText("");
                resendOtp.setEnabled(true);
                reportIssueTv.setEnabled(true);
                resendOtp.setTextColor(getResources().getColor(R.color.black));
                reportIssueTv.setTextColor(getResources().getColor(R.color.upperbar));
            }
        }.start();
    }

    /**
     * Pads the seconds to two digits for the label: 9 becomes "09", while 30 stays "30".
     */
    private String checkDigit (int number) {
        return number <= 9 ? "0" + number : String.valueOf(number);
    }

    /**
     * Login-mode verification: posts the mobile number and typed OTP. A 200 with a data object
     * yields data.tokenNumber, which getToSignUpProcess uses to open the password-change screen.
     */
    private void OTPVerification(String otpvari)
    {
        progressBar.setVisibility(View.VISIBLE);
        CustomUrlBuilder builder = new CustomUrlBuilder();
        builder.setUrl(ServiceApi.FORGOT_PASSWORD_OTP_VERIFY);
        builder.addParameter("mobileNo" , getIntent().getStringExtra("mobileNumber"));
        builder.addParameter("otp", otpvari);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, builder.getUrlWithParams(),null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        progressBar.setVisibility(View.GONE);
                        // The button is re-enabled on both success and error, so a wrong OTP can
                        // be corrected and sent again.
                        enterBtnOtp.setEnabled(true);
                        showApiError(response);
                        try
                        {
                            if("200".equals(response.getString("statusCode")))
                            {
                                // isNull is true for a missing or JSON-null data field, so such a
                                // 200 leaves the user on this screen with no navigation.
                                if (!response.isNull("data"))
                                {
                                    String tokenn  = response.getJSONObject("data").getString("tokenNumber");
                                    getToSignUpProcess(getIntent().getStringExtra("mobileNumber") , tokenn);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                enterBtnOtp.setEnabled(true);
                progressBar.setVisibility(View.GONE);
            }

        }
        ) {
            @Override
            public Map<String, String> getHeaders()
            {
                return GetHeaderValue.getHeaderRequest(null, null, null, null);
            }
        };

        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Auth-key verification: sends a JSON body with the stored tokenNumber and the OTP, and passes
     * the auth key to the header builder. It relies on sendOtpFromInsideWithAuthKey having
     * succeeded first; otherwise tokenNumber is null and the concatenation sends the text "null".
     */
    private void otpVerificationForResettingPasswordFromInside(String authKey , String otpvari) {
        progressBar.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("token_number",""+tokenNumber);
            jsonObject.put("otp" , otpvari);
        }
        catch (Exception e)
        {

        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ServiceApi.OTP_VERIFICATION_FOR_TRUECALLER,jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        progressBar.setVisibility(View.GONE);
                        showApiError(response);
                        Log.d("otpVerificationClick", "otpVerification " + response);
                        try {
                            if ("200".equals(response.getString("statusCode"))) {

                                String mobileNumber = getIntent().getStringExtra("mobileNumber");
                                // Navigation happens only when both the intent's mobile number and
                                // the stored token pass StringHelper's check; on a 200 the server
                                // message is toasted either way.
                                if (StringHelper.validateWithStringNull(mobileNumber) && StringHelper.validateWithStringNull(tokenNumber)) {
                                    getToSignUpProcess(mobileNumber, tokenNumber);
                                }
                                Toast.makeText(getApplicationContext(), "" + response.getString("message"), Toast.LENGTH_LONG).show();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                progressBar.setVisibility(View.GONE);
            }

        }
        ) {
            @Override
            public Map<String, String> getHeaders()
            {
                return GetHeaderValue.getHeaderRequest(null,null,null,authKey);
            }
        };

        volleySingleton.addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Sends an issue report by PUT to SEND_QUERY with a fixed message naming the intent's mobile
     * number; a progress dialog blocks the screen until either listener dismisses it.
     */
    private void sendIssueReport() {
        progressDialog = ProgressDialog.show(this, "",
                getResources().getString(R.string.process), true);
        String message = "OTP query at 'Forgot Password' from mobile number: "+ getIntent().getStringExtra("mobileNumber");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("query", message);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                showApiError(response);
                // The same guarded dismiss-and-clear appears in onStop and onBackPressed, so
                // whichever runs first closes the dialog and the others then find null.
                if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                try
                {
                    if ("200".equals(response.getString("statusCode")))
                    {
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.your_query_submitted),
                                Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        };

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, ServiceApi.SEND_QUERY,
                jsonObject,responseListener,errorListener){

            @Override
            public Map<String, String> getHeaders()
            {
                return GetHeaderValue.getHeaderRequest(null, null, null, null);
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Opens WhatsApp for the contact-us details only when PackageUtils reports the package as
     * present; otherwise a toast says it is not installed.
     */
    private void sendIssueViaWhatsApp()
    {
        boolean installed = PackageUtils.isPackageAvailableOrNot(PackageUtils.WHATSAPP_PACKAGE_NAME , this.getApplicationContext());
        if (installed)
        {
            ContactUtils.openWhatsAppForNumberForContactUs(OTPVerifyActivity.this , ServiceApi.GET_CONTACT_US_DETAILS);
        }
        else
        {
            Toast.makeText(this.getApplicationContext(), R.string.toast_txt_whatsapp_not_installed,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Offers three choices: WhatsApp, a report through the query API, or cancel. The link that
     * opens this dialog is disabled during each 30-second countdown.
     */
    private void reportAnIssue()
    {
        androidx.appcompat.app.AlertDialog.Builder builder3 = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder3.setMessage(R.string.title_dialog_report_issue);
        builder3.setNegativeButton(R.string.option_via_whatsapp,
                ((dialogInterface, i) -> sendIssueViaWhatsApp()));

        builder3.setPositiveButton( R.string.yes_report_dialog_option,
                (dialogInterface, i) -> sendIssueReport());

        builder3.setNeutralButton( R.string.cancel1,(dialogInterface, i) -> dialogInterface.cancel());
        androidx.appcompat.app.AlertDialog dialog = builder3.create();
        dialog.show();
    }

    /**
     * Passes the mobile number and token under the extras "mobileNumber" and "token", then
     * finishes, so pressing back does not return to the OTP screen.
     */
    private void getToSignUpProcess(String mobile , String token)
    {
        Intent intent = new Intent(getApplicationContext(), FORGOTPasswordChangePassword.class);
        intent.putExtra("mobileNumber" , mobile);
        intent.putExtra("token" , token);
        startActivity(intent);
        finish();
    }


    /**
     * Shows a non-cancelable captcha dialog with the decoded image and the mobile number. Only the
     * confirm button has a listener: an empty entry gets a toast and keeps the dialog open;
     * otherwise the code goes to reSendOTPWithCaptcha and the dialog closes.
     */
    private void dialogConfirmMobNo(String encodedImage) {
        AlertDialog.Builder DilagBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_confirm_captcha, null);
        DilagBuilder.setView(dialogView);
        final TextView mobNoText = dialogView.findViewById(R.id.mobNo);
        ImageView captchaCodeImv =dialogView.findViewById(R.id.verify_captcha);
        EditText editEnterCaptcha = dialogView.findViewById(R.id.captcha_code_value);
        Button btnConfirm = dialogView.findViewById(R.id.id_confirm_mobile_numers);
        Button btnEditMobNo = dialogView.findViewById(R.id.id_editMobile);
        captchaCodeImv.setImageBitmap(bytesToImage(encodedImage));
        mobNoText.setText(getIntent().getStringExtra("mobileNumber"));
        final AlertDialog dialog = DilagBuilder.create();
        dialog.setCancelable(false);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editEnterCaptcha.getText().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please enter captcha code!", Toast.LENGTH_LONG).show();
                } else {
                    String enterCode = editEnterCaptcha.getText().toString();
                    reSendOTPWithCaptcha(enterCode);
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
        if (dialog.getWindow() != null) {
            // The animation is set on the window attributes after show, and only once getWindow is
            // known to be non-null.
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationLeftRight;
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black_87));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black_87));
    }

    /**
     * Turns the base64 captcha text into a Bitmap. An empty string gives null, which clears the
     * ImageView, and BitmapFactory also returns null when the bytes are not an image.
     */
    private Bitmap bytesToImage(String encodeded) {
        Bitmap bitmap = null;
        if (!encodeded.isEmpty()) {
            byte[] decodedString = Base64.decode(encodeded, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }
        return bitmap;
    }

    /**
     * Auth-key mode request: posts with no body and passes the auth key to the header builder. On
     * a 200 it stores data.tokenNumber in the field that
     * otpVerificationForResettingPasswordFromInside later sends back.
     */
    private void sendOtpFromInsideWithAuthKey(String authKey)
    {
        progressBar.setVisibility(View.VISIBLE);
        Log.d("authKey111","onResponthKey");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ServiceApi.REQUEST_OTP_FOR_PASSWORD_SET ,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        showApiError(response);
                        Log.d("InsideWithAuthKey", "onResponse_InsideWithAuthKey " + response);
                        try {
                            if ("200".equals(response.getString("statusCode"))) {
                                JSONObject jsonObject = response.getJSONObject("data");
                                // Each successful resend overwrites the token, so verification
                                // uses the token from the most recent successful request.
                                tokenNumber = jsonObject.getString("tokenNumber");
                                Toast.makeText(getApplicationContext(), "" + response.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
            }

        }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null, null, authKey);
            }
        };

        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closing the report dialog when the activity stops keeps it from staying on screen; the
        // response listener then finds null and skips its own dismiss.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops further onTick and onFinish calls, which would otherwise keep updating
        // the views of a destroyed activity.
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }
        super.onDestroy();
    }
}
