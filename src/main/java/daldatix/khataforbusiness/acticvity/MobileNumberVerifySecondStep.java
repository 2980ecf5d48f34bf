/*
 * Second step of mobile sign-in. The user enters a four-digit OTP by hand, or it is filled in from
 * an SMS picked up through the SMS Retriever API, and it is posted with the token from the
 * launching intent to the verify endpoint. A successful reply sends an existing verified user to
 * LoginActivity and anyone else to ShopSignUpActivity, and this screen finishes either way. A
 * 30-second countdown keeps the resend and report-issue links disabled, and resending restarts it.
 * The progressDialog field is shared state that stops a second verification request while one is
 * pending.
 */
package daldatix.khataforbusiness.acticvity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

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
import daldatix.khataforbusiness.custom.ContactUtils;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.MySMSBroadcastReceiver;
import daldatix.khataforbusiness.utility.PackageUtils;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.SmsListener;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MobileNumberVerifySecondStep extends CustomAppActivity {
    /**
     * The two links stay disabled while the countdown runs and are enabled only by the timer's
     * onFinish.
     */
    public TextView counterText,havingIssue,resendOtp;
    public Pinview pinViewed;
    public Button enterBtnOtp;
    /**
     * Seconds left on the countdown as displayed; startCounter resets it to 30 and each tick
     * lowers it by one.
     */
    public int time;
    public VolleySingleton volleySingleton;
    /**
     * Progress shown during OTP verification; while it is showing, OTPVerification returns at
     * once, so a manual tap and an SMS autofill cannot both submit.
     */
    public ProgressDialog progressDialog;
    /**
     * Text of the support query sent by sendIssueReport; it is assigned only when the launching
     * intent carries a mobile number.
     */
    public String query;
    private CountDownTimer resendTimer;
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.otp_new_version);
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }
        counterText = findViewById(R.id.counter_text_value);
        havingIssue = findViewById(R.id.issue);
        enterBtnOtp = findViewById(R.id.btnEnter);
        resendOtp = findViewById(R.id.resend_otp);
        resendOtp.setOnClickListener(resendClickListnr);
        pinViewed = findViewById(R.id.pinview_ed);
        havingIssue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                havingIssues();
            }
        });

        // Starts listening for one incoming verification SMS; the listener in smsReceiver, which
        // does the autofill, is bound only after this has started successfully.
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // API successfully started
                smsReceiver();
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Fail to start API
            }
        });
        // Enter starts disabled. The pin listener below turns it on with the blue background once
        // at least four digits are entered, and greys it out and disables it again when there are
        // fewer.
        enterBtnOtp.setEnabled(false);
        pinViewed.setPinViewEventListener((pinview, fromUser) -> {

            if (pinview.getPinLength()>=4) {
                enterBtnOtp.setTextColor(getResources().getColor(R.color.white));
                enterBtnOtp.setBackground(getResources().getDrawable(R.drawable.button_back_blue_4dp));
                enterBtnOtp.setEnabled(true);
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
            }
            else{
                enterBtnOtp.setTextColor(getResources().getColor(R.color.white));
                enterBtnOtp.setBackgroundColor(getResources().getColor(R.color.dark_grey));
                enterBtnOtp.setEnabled(false);
            }

        });
        enterBtnOtp.setOnClickListener(enterClickListnr);
        // The countdown begins as soon as the screen opens, so both links are locked for the first
        // 30 seconds.
        startCounter();
    }

    /**
     * Resend both requests a new OTP and restarts the countdown, which locks the links again for
     * 30 seconds.
     */
    public View.OnClickListener resendClickListnr = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           reSendOTP();
           startCounter();
        }
    };

    public View.OnClickListener enterClickListnr = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The length is checked again at tap time, so only a pin of four or more digits is sent.
          if(pinViewed.getPinLength()>=4) {
              enterBtnOtp.setEnabled(true);
              OTPVerification(pinViewed.getValue());
          }
          else{
              enterBtnOtp.setEnabled(false);
          }
        }
    };
    /**
     * Posts the token and OTP as URL parameters. Returns at once if a verification is already in
     * progress, and shows the dialog only while the activity is not finishing, because showing a
     * dialog on a finishing activity can fail.
     */
    private void OTPVerification(final String pinValue) {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        if(!isFinishing()) {
            progressDialog = ProgressDialog.show(MobileNumberVerifySecondStep.this, "", "" + getResources().getString(R.string.validatingOtp), true);
        }
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.VERIFY_MOBILE_NUMBER);
        customUrlBuilder.addParameter("token", "" + getIntent().getStringExtra("token"));
        customUrlBuilder.addParameter("otp", pinValue);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, customUrlBuilder.getUrlWithParams(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("responseOtpVerify", "" + response);
                        if(!isFinishing()) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                             enterBtnOtp.setEnabled(true);
                        }
                        showApiError(response);
                        try {
                            // Navigation happens only when statusCode is the string "200" and data
                            // is present. A missing field in data throws, which is caught and
                            // logged, leaving the user on this screen with the button enabled.
                            if ("200".equals(response.getString("statusCode")) && !response.isNull("data")) {
                                JSONObject jsonObject = response.getJSONObject("data");
                                String mobileNumber=jsonObject.getString("mobileNo");
                                String token = jsonObject.getString("token");
                                boolean newUser=jsonObject.getBoolean("newUser");
                                boolean mobileVerified=jsonObject.getBoolean("mobileVerified");
                                getToSignUpProcess(mobileNumber,token,newUser,mobileVerified);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the button is re-enabled and the dialog closed, so
                // the user can try again.
                if(!isFinishing()) {
                   enterBtnOtp.setEnabled(true);
                   if (progressDialog != null) {
                       progressDialog.dismiss();
                   }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null, null, null);
            }
        };

        volleySingleton.addToRequestQueue(req);
    }


    /**
     * An existing user (newUser false) whose mobile is already verified goes to LoginActivity with
     * only the number. Every other combination, e.g. newUser true, goes to ShopSignUpActivity,
     * which also receives the token.
     */
    private void getToSignUpProcess(String mobileNumber,String token,boolean newUser,boolean mobileVerified) {
        if (!newUser && mobileVerified) {
            Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("mobileNumber",mobileNumber);
            startActivity(intent);
            finish();

        } else {
            gotoSignUpActivity(mobileNumber,token);
        }

    }
    private void gotoSignUpActivity(String mobile_number,String token) {
        Intent intent = new Intent(getApplicationContext(), ShopSignUpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("mobileNumber", mobile_number);
        intent.putExtra("token",token);
        startActivity(intent);
        finish();
    }

    /**
     * Offers three choices: WhatsApp on the negative button, a report through the server on the
     * positive button, or cancel on the neutral button.
     */
    private void havingIssues() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.title_dialog_report_issue);
        builder.setNegativeButton(R.string.option_via_whatsapp, (dialog, which) -> {
            sendIssueViaWhatsapp();
        });

        builder.setPositiveButton(R.string.yes_report_dialog_option, (dialog, which) -> {
            sendIssueReport();
        });

        builder.setNeutralButton(R.string.cancel1, (dialog, which) -> {
            dialog.cancel();
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Asks the server to send a new OTP for the same token and shows the server's message on a
     * "200" reply. Its progress dialog is a local variable, separate from the progressDialog
     * field, so it does not block OTPVerification.
     */
    private void reSendOTP() {
        ProgressDialog progressDialog = ProgressDialog.show(MobileNumberVerifySecondStep.this, "", "" + getResources().getString(R.string.re_send_otp), true);
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.RESEND_OTP_VIA_TOKEN);
        customUrlBuilder.addParameter("token",""+getIntent().getStringExtra("token"));
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, customUrlBuilder.getUrlWithParams(), null, response -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            showApiError(response);
            try {
                if ("200".equals(response.getString("statusCode"))) {
                  Toast.makeText(getApplicationContext(),response.getString("message"),Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null, null, null);
            }
        };

        volleySingleton.addToRequestQueue(req);
    }
    /**
     * Sends the support query as a JSON body in a PUT request. If the intent has no mobile number,
     * query keeps whatever value it held before.
     */
    private void sendIssueReport() {
        ProgressDialog progressDialog = ProgressDialog.show(MobileNumberVerifySecondStep.this, "", "" + getResources().getString(R.string.sending_query_pb_txt), true);
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.SEND_QUERY);
        if (getIntent().getStringExtra("mobileNumber") != null) {
            query = "OTP query at 'Mobile verification' from mobile number: " + getIntent().getStringExtra("mobileNumber");
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("query", "" + query);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, customUrlBuilder.getUrlWithParams(), jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                showApiError(response);
                progressDialog.dismiss();
                Toast toast;
                try {
                    String statusCode = response.getString("statusCode");
                    // A "200" reply shows the server message followed by the support text, and a
                    // "422" reply shows only the message. Any other code shows no toast here.
                    switch (statusCode) {
                        case "200":
                            toast = Toast.makeText(getApplicationContext(), response.getString("message") + getString(R.string.support_query_text), Toast.LENGTH_LONG);
                            toast.show();
                            break;

                        case "422":
                            toast = Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_LONG);
                            toast.show();
                            break;

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null,null,null,null);
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }
    /**
     * Opens WhatsApp toward the contact-us details only if WhatsApp is installed; otherwise a
     * toast tells the user it is missing.
     */
    private void sendIssueViaWhatsapp(){
        if (PackageUtils.isPackageAvailableOrNot(PackageUtils.WHATSAPP_PACKAGE_NAME,getApplicationContext())) {
            ContactUtils.openWhatsAppForNumberForContactUs(this,ServiceApi.GET_CONTACT_US_DETAILS);
        } else {
            Toast.makeText(getApplicationContext(), R.string.toast_txt_whatsapp_not_installed, Toast.LENGTH_LONG ).show();
            Log.d("not installed.", "not installed.");
        }
    }

    private void smsReceiver() {
        MySMSBroadcastReceiver.bindListener(new SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                // Finds every run of four digits in the SMS and keeps the last one; e.g. for "Ref
                // 5678, OTP 1234" the code becomes "1234". When a code is found it fills the pin
                // view and verifies at once, without waiting for Enter.
                String pattern = "(|^)\\d{4}";
                String code = null;
                Pattern pattern1 = Pattern.compile(pattern);
                Matcher matcher = pattern1.matcher(messageText);
                while (matcher.find()) {
                    code=matcher.group();
                }
                if(code!=null) {
                    pinViewed.setValue(code);
                    OTPVerification(pinViewed.getValue());
                }
            }
        });
    }
    /**
     * A 30-second timer that ticks once a second. onTick writes the display before lowering time,
     * so the first tick shows "00:30" and the next "00:29". onFinish clears the text and enables
     * both links.
     */
    private void startCounter(){
          time=30;
          resendTimer = new CountDownTimer(30 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                counterText.setText( "00:"+ checkDigit(time) );
                time--;
                resendOtp.setEnabled(false);
                havingIssue.setEnabled(false);
            }

            public void onFinish() {
                Log.d("finishmethod","finishmethod");
                counterText.setText("");
                resendOtp.setEnabled(true);
                havingIssue.setEnabled(true);

            }
        }.start();

    }

    /**
     * Pads to two digits for the display: 7 gives "07" and 15 gives "15".
     */
    private String checkDigit(int number){
        return number<=9?"0"+number:String.valueOf(number);
    }


    @Override
    public void onResume() {
        super.onResume();
        CustomAppActivity.trackScreenView("MobileNumberVerifySecondStep");
    }

    @Override
    public void onDestroy() {
        // Cancels the countdown so its callbacks stop touching views after the activity is
        // destroyed.
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }
        super.onDestroy();
    }
}
