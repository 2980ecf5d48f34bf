/*
 * Screen where the user picks a star rating and optionally types feedback, then sends both to the
 * server in one text query over a Volley PUT request. The rating listener stores the chosen value
 * in ratingValue, and the send button reads it: a zero rating blocks sending. sendFeedback reads
 * the mobile number from the SharedPreferences opened in onCreate, so onCreate must run first. A
 * progress dialog is shown before the request and dismissed in both the success and error
 * callbacks. After a 200 status, the screen closes, or for a five-star rating a Play Store prompt
 * opens first. Back and up navigation share goBack.
 */
package daldatix.khataforbusiness.acticvity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.BackgroundUtils;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.NavigationHelper;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.Map;

import org.json.JSONObject;

public class FeedbackActivity extends CustomAppActivity {

    /**
     * Last rating set on the bar. It stays 0 until the user picks one, which is how the send
     * listener tells that no rating was given.
     */
    public float ratingValue;
    public TextView ratingTextView;
    public EditText feedBackTxt;
    public VolleySingleton volleySingleton;
    public ProgressDialog progressDialog;
    public SharedPreferences.Editor editor;

    public RatingBar.OnRatingBarChangeListener ratingBarChangeListener = new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            // The label shows the rounded value (3.5 is shown as 4), while ratingValue keeps the
            // exact float, 3.5.
            ratingTextView.setText("(" + Math.round(rating));
            ratingValue = rating;
        }
    };

    public View.OnClickListener sendFeedBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the rating is required: an empty feedback text is still sent.
            if (ratingValue != 0) {
                Log.d("feedbackis: ", feedBackTxt.getText().toString());
                sendFeedback(ratingValue, feedBackTxt.getText().toString());
            } else
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.atleast_provide_some_rating), Toast.LENGTH_SHORT).show();
        }

    };

    @Override
    public void onBackPressed() {
        // The hardware back key follows the same path as the action bar up button.
        goBack();
    }

    public SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        overridePendingTransition(R.anim.in_left, R.anim.in_right);
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        // The same preferences are later read for the stored mobile number when feedback is sent.
        sharedPreferences = getApplicationContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE,
                Context.MODE_PRIVATE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.feedback_text));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.feedback_title_col)));
        }
        editor = sharedPreferences.edit();
        ratingTextView = findViewById(R.id.start_rating_value);
        RatingBar ratingBar = findViewById(R.id.ratingBar_feedback);
        feedBackTxt = findViewById(R.id.feedBackTxt);
        Button sendRatingofUser = findViewById(R.id.submitFbk);
        ratingBar.setOnRatingBarChangeListener(ratingBarChangeListener);
        sendRatingofUser.setOnClickListener(sendFeedBackListener);
        BackgroundUtils.changeStatusBarColor(R.color.feedback_action_bar_col,FeedbackActivity.this);
    }

    private void goBack() {
        // The extra defaults to false when absent. When it is true, the user is taken to the home
        // screen through NavigationHelper instead of this activity only finishing.
        boolean fromNotification = getIntent().getBooleanExtra("fromNotification", false);
        if (fromNotification)
            NavigationHelper.gotoHomeActivityFromNotificationAndHomeScreenShortcut(getApplicationContext());
        else
            finish();
        // The exit animation is applied in both branches.
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            goBack();
        }
        // Returning true for every item marks all menu selections as handled, even ones other than
        // home.
        return true;
    }

    /**
     * Sends the rating and text as one sentence. With rating 4 and text "Good", the query ends "is
     * 'Good'and Rating is 4.0", because a float prints with a decimal. If no mobile number is
     * stored, the string contains "null".
     */
    private void sendFeedback(final float rating, final String userFeedback) {
        progressDialog = new ProgressDialog(FeedbackActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.just_a_min_text_pb));
        // The dialog stays up until one of the request callbacks dismisses it.
        progressDialog.show();
        final String userName = sharedPreferences.getString("mobileNumber", null);
        String feedBack = "Feedback from Mobile Number "
                + userName + " is '" + userFeedback + "'" + "and Rating is " + rating;
        editor = sharedPreferences.edit();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("query", feedBack);
        } catch (Exception e) {

        }
        Log.d("queryFedback", "" + feedBack);
        // The request body is a JSON object whose single "query" field holds the sentence built
        // above.
        JsonObjectRequest jsonPostRequest = new JsonObjectRequest(Request.Method.PUT, ServiceApi.SEND_QUERY, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The whole response is passed to showApiError before the status code is checked.
                showApiError(response);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    String statusCode = response.getString("statusCode");
                    // The status is compared as the string "200". Any other value leaves the
                    // screen open with the typed text kept. If the key is missing, the exception
                    // is caught and nothing more happens.
                    if ("200".equals(statusCode)) {
                        feedBackTxt.setText("");
                        // Only an exact 5 opens the Play Store prompt, so a rating of 4.5 simply
                        // closes the screen.
                        if(rating == 5f){
                            showPlayStoreDialog();
                        }else{
                            finish();
                        }

                    }
                    editor.apply();
                } catch (Exception e) {

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error, only the dialog is closed, so the user stays on
                // the screen with the rating and text intact and can press send again.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers for the request come from GetHeaderValue, with all four arguments null.
                return GetHeaderValue.getHeaderRequest(null, null, null, null);
            }
        };
        volleySingleton.addToRequestQueue(jsonPostRequest);

    }

    /**
     * Shows a custom dialog with a rate button. Because of the dismiss listener, closing the
     * dialog in any way finishes the activity with the exit animation.
     */
    private void showPlayStoreDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FeedbackActivity.this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_market, null);
        Button rateButton = dialogView.findViewById(R.id.Rate_us_onPlay);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchDialogMarket();
            }
        });
        alertDialogBuilder.setView(dialogView);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
                overridePendingTransition(R.anim.out_left, R.anim.out_right);
            }
        });
        alertDialog.show();
    }

    private void launchDialogMarket() {
        // Opens the store listing for this app's own package through the market: scheme. If no app
        // can handle the link, the ActivityNotFoundException is caught and a toast is shown
        // instead of crashing.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

}
