/*
 * Runs a support screen. It loads contact details from a server, caches the first landline and the
 * first email in shared preferences, and offers several ways to reach support: dialer, email,
 * WhatsApp, WhatsApp Business, a callback request and prepared queries. onCreate wires the click
 * listeners and starts getContactInfo, whose response goes through setValue to fill the
 * preferences and the RecyclerView; later taps read those cached keys. The callback, payment and
 * data-lost paths each PUT a JSON body with one "query" field to SEND_QUERY through the shared
 * Volley queue. The data-lost path first shows a login summary read from the local
 * khata_mobile_entry table, then a confirmation, and only then sends a longer report.
 */
package daldatix.khataforbusiness.acticvity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import app.errors.QuietErrorListener;
import app.dialogs.NoOpDialogClickListener;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.adapter.ContactListAdapter;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.BackgroundUtils;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.custom.NavigationHelper;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.custom.ToastHelper;
import daldatix.khataforbusiness.database.DatabaseHelper;
import daldatix.khataforbusiness.fragment.CallbackBottomSheet;
import daldatix.khataforbusiness.response.ContactUsDetails;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.PackageUtils;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements CallbackInteraction so the callback bottom sheet can return the number the user
 * typed, through callbackPositive.
 */
public class ContactUsActivity extends CustomAppActivity implements CallbackBottomSheet.CallbackInteraction {

    public TextView emlTxtView, whatsappTv, whatsappBusinessTv;
    public VolleySingleton volleySingleton;
    public LinearLayout emailUs, callUs, externalPayment, dataLost;
    public RecyclerView recyclerViewTxn;
    public LinearLayoutManager mLayoutManager;
    public SharedPreferences sharedPreferences;
    /**
     * Assigned only in setValue after contact details load, so any method that calls apply on it
     * relies on that load having already succeeded.
     */
    public SharedPreferences.Editor editor;
    public DatabaseHelper databaseHelper;

    /**
     * Only opens the sheet; the actual request is sent later, when the sheet answers through
     * callbackPositive.
     */
    public View.OnClickListener requestCallbackListener = view -> {
        FirebaseEvent.setFirebaseEvent("ViewType", "layout", "CONTACT_CALLBACK_LAYOUT", getApplicationContext());
        openCallBackBottomSheet();
    };

    public View.OnClickListener callUsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FirebaseEvent.setFirebaseEvent("ViewType", "layout", "CONTACT_CALL_US_LAYOUT", getApplicationContext());

            // The contactLandline key is written by setValue from the first landline entry and
            // persists in preferences, so it is null only until one contact load has succeeded on
            // this install.
            String mobileNumber = sharedPreferences.getString("contactLandline", null);
            if (StringHelper.validateWithStringNull(mobileNumber)) {
                callDaldatix(mobileNumber);
            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    };

    public View.OnClickListener whatsappListener = view -> {
        sendIssueViaWhatsapp();
    };

    public View.OnClickListener emailListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FirebaseEvent.setFirebaseEvent("ViewType", "layout", "CONTACT_WHATSAPP_LAYOUT", getApplicationContext());

            String email = sharedPreferences.getString("contactEmail", null);
            if (StringHelper.validateWithStringNull(email)) {
                // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the subject
                // reads like "Query From 'My Shop : 9876543210'", and a missing preference shows
                // up as the text null through string concatenation.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Query From '" + sharedPreferences.getString(SharedPreferencesConstant.SHOPNAME, null) + " : " + sharedPreferences.getString("mobileNumber", null) + "'");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        // Entry animation pair; goBack plays the matching out_left/out_right pair when leaving.
        overridePendingTransition(R.anim.in_left, R.anim.in_right);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.contact_us);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.contact_us_title_col)));

        }

        BackgroundUtils.changeStatusBarColor(R.color.contact_us_action_col, ContactUsActivity.this);

        // These three fields must be set before getContactInfo runs at the end of onCreate,
        // because its request and header callbacks read them.
        databaseHelper = new DatabaseHelper(getApplicationContext());
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        sharedPreferences = getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);

        callUs = findViewById(R.id.call_us_layout);
        externalPayment = findViewById(R.id.external_payment);
        dataLost = findViewById(R.id.data_lost);
        emlTxtView = findViewById(R.id.emlTxt);
        emailUs = findViewById(R.id.email_us_layout);
        whatsappTv = findViewById(R.id.whats_number_txt);
        // Kept as locals because only their listeners are needed after setup.
        LinearLayout whatsappBusinessLayout = findViewById(R.id.whatsapp_business_layout);
        whatsappBusinessTv = findViewById(R.id.whatsapp_business_tv);
        LinearLayout whatsapp = findViewById(R.id.whats_app_layout);
        LinearLayout requestCallbackLay = findViewById(R.id.requestCallback);
        LinearLayout feedbackLay = findViewById(R.id.giveFeedback);

        // Left without a layout manager or adapter until contact details arrive and setValue(List)
        // attaches both.
        recyclerViewTxn = findViewById(R.id.txn_list);

        callUs.setOnClickListener(callUsListener);
        whatsapp.setOnClickListener(whatsappListener);
        emailUs.setOnClickListener(emailListner);
        requestCallbackLay.setOnClickListener(requestCallbackListener);
        externalPayment.setOnClickListener(v -> {
            openDialogForExternalPayment();
        });
        dataLost.setOnClickListener(v -> {
            dataLostIssueDetailsDialog();
        });

        whatsappBusinessLayout.setOnClickListener(v -> {
            FirebaseEvent.setFirebaseEvent("ViewType", "layout", "CONTACT_WHATSAPP_BUSINESS_LAYOUT", getApplicationContext());

            // The number is taken from the TextView text at tap time, so a tap before any text is
            // set does nothing rather than opening WhatsApp Business.
            String mobileNumber = whatsappBusinessTv.getText().toString();
            if (StringHelper.validateWithStringNull(mobileNumber) && !mobileNumber.isEmpty()) {
                whatsappBusiness(mobileNumber);
            }
        });
        feedbackLay.setOnClickListener(v -> {
            FirebaseEvent.setFirebaseEvent("ViewType", "layout", "CONTACT_FEEDBACK_LAYOUT", getApplicationContext());

            Intent feedbackIntent = new Intent(getApplicationContext(), FeedbackActivity.class);
            feedbackIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(feedbackIntent);
        });
        // Created here but attached to the RecyclerView only when data arrives.
        mLayoutManager = new LinearLayoutManager(getApplicationContext());

        // Asynchronous; the call and email rows become visible only when the response has been
        // parsed in setValue.
        getContactInfo();
    }

    /**
     * First step of the data-lost flow: shows every saved login from the local table, and the
     * positive button moves on to openDialogForDataLostIssue, which sends sendQuery(2) on Yes.
     */
    private void dataLostIssueDetailsDialog() {
        final View customLayout = LayoutInflater.from(this)
                .inflate(R.layout.dialog_login_summary, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(customLayout);

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getAllSavedLoginDetailsForUser());

        // Concatenating with an empty string turns the builder into the String the message needs.
        dialogBuilder.setMessage("" + stringBuilder);
        dialogBuilder.setTitle("Login summary");
        AlertDialog alertDialog = dialogBuilder.create();

        // Buttons are set on the created AlertDialog rather than the builder, because create() has
        // already been called.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Contact Us",
                (dialog, which) -> {
                    openDialogForDataLostIssue();
                });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel1),
                NoOpDialogClickListener.instance);
        dialogBuilder.setCancelable(true);

        alertDialog.show();
    }

    private void openCallBackBottomSheet() {
        CallbackBottomSheet callbackBottomSheet = new CallbackBottomSheet();
        callbackBottomSheet.setCancelable(true);
        callbackBottomSheet.show(getSupportFragmentManager(), "callBackBs");
    }

    @Override
    public void callbackPositive(String mobileNo) {
        requestCallbackMethod(mobileNo);
    }

    private void requestCallbackMethod(String mobileNumber) {
        // Indeterminate and cancelable by the user; both the success and error listeners dismiss
        // it.
        final ProgressDialog progressDialog = ProgressDialog.show(ContactUsActivity.this, "", getResources()
                .getString(R.string.process), true, true);

        JSONObject jsonObjectRequest = new JSONObject();
        try {
            StringBuilder stringBuilder = new StringBuilder();
            // Produces, for example, "Callback Request from : 9876543210 and he/she is requesting
            // a callback on number: 9123456780".
            stringBuilder
                    .append("Callback Request from : ")
                    .append(sharedPreferences.getString("mobileNumber", null))
                    .append(" and he/she is requesting a callback on number: ")
                    .append(mobileNumber);

            jsonObjectRequest.put("query", stringBuilder.toString());
        } catch (Exception e) {

        }

        // Sent as PUT with no auth key in the headers, unlike getContactInfo, which passes the
        // stored AUTHKEY.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, ServiceApi.SEND_QUERY, jsonObjectRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                showApiError(response);
                progressDialog.dismiss();
                try {
                    String code = response.getString("statusCode");
                    // statusCode is compared as a string; any other value shows no confirmation,
                    // and a missing key throws, which the catch below absorbs.
                    if ("200".equals(code)) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.call_back_confirmation), Toast.LENGTH_SHORT).show();
                    }
                    editor.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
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
        volleySingleton.addToRequestQueue(request);
    }

    private void getContactInfo() {
        // GET with the stored auth key as a header; network failures go to QuietErrorListener, so
        // the screen simply keeps its cached values.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, ServiceApi.GET_CONTACT_US_DETAILS, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("reponseShop", "" + response);
                showApiError(response);
                try {
                    String code = response.getString("statusCode");
                    if ("200".equals(code)) {
                        // A null data field skips parsing, leaving previously cached
                        // contactLandline and contactEmail untouched.
                        if (!response.isNull("data")) {
                            // getJSONArray throws when a key is absent, so one missing array stops
                            // setValue from running at all and no rows or visibility changes
                            // happen.
                            JSONArray mobileNumbers = response.getJSONObject("data").getJSONArray("mobileNumbers");
                            JSONArray landlineNumbers = response.getJSONObject("data").getJSONArray("landlineNumbers");
                            JSONArray emailIds = response.getJSONObject("data").getJSONArray("emailIds");
                            setValue(mobileNumbers, landlineNumbers, emailIds);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, QuietErrorListener.instance) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null, null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(request);
    }

    /**
     * Builds the list rows from mobile and landline numbers and caches the first landline and
     * first email in preferences; email ids go only to preferences and emlTxtView, not into the
     * list.
     */
    private void setValue(JSONArray mobileNumbers, JSONArray landlineNumbers, JSONArray emailIds) {
        editor = sharedPreferences.edit();

        List<ContactUsDetails> contactUsDetails1 = new ArrayList<>();
        List<ContactUsDetails> contactUsDetails2 = new ArrayList<>();
        List<ContactUsDetails> contactUsDetails3 = new ArrayList<>();

        // Each entry is read inside its own try, so an entry that fails to read is skipped without
        // ending the loop or losing the entries already added.
        for (int a = 0; a <= mobileNumbers.length(); a++) {
            try {
                ContactUsDetails contactUsDetails = new ContactUsDetails();
                contactUsDetails.setMobileNumber(mobileNumbers.get(a).toString());
                contactUsDetails1.add(contactUsDetails);
            } catch (Exception e) {

            }
        }

        for (int a = 0; a <= landlineNumbers.length(); a++) {
            try {
                ContactUsDetails contactUsDetails = new ContactUsDetails();
                contactUsDetails.setMobileNumber(landlineNumbers.get(a).toString());
                contactUsDetails2.add(contactUsDetails);

                // The first landline number is the one used for calls and WhatsApp
                Object landlineObj = landlineNumbers.get(0);
                // Index 0 is written on every pass, so three landlines store the first one three
                // times; an empty array makes get(0) throw, and the old cached value stays.
                if (landlineObj != null) {
                    Log.d("contactLandline", "" + landlineObj);
                    editor.putString("contactLandline", landlineObj.toString());
                    editor.apply();
                }
            } catch (Exception e) {

            }
        }

        for (int a = 0; a <= emailIds.length(); a++) {
            try {
                ContactUsDetails contactUsDetails = new ContactUsDetails();
                contactUsDetails.setEmailAddress(emailIds.get(a).toString());

                // Same first-entry rule as landlines: on each pass the first email is cached under
                // contactEmail and shown in emlTxtView for the email row.
                Object emailObj = emailIds.get(0);
                if (emailObj != null) {
                    editor.putString("contactEmail", emailObj.toString());
                    editor.apply();
                    emlTxtView.setText("" + emailObj.toString());
                }
            } catch (Exception e) {

            }
        }
        // Mobiles come first and landlines after, so two mobiles and one landline give three rows
        // with the landline last.
        contactUsDetails3.addAll(contactUsDetails1);
        contactUsDetails3.addAll(contactUsDetails2);
        setValue(contactUsDetails3);

        // Both rows are shown only after a successful parse, so their listeners normally find the
        // cached keys they read.
        emailUs.setVisibility(View.VISIBLE);
        callUs.setVisibility(View.VISIBLE);
    }

    /**
     * Each load builds a new adapter and replaces the old one; setHasFixedSize tells RecyclerView
     * that adapter changes do not resize the view itself.
     */
    private void setValue(List<ContactUsDetails> contactUsDetails) {
        recyclerViewTxn.setHasFixedSize(true);
        ContactListAdapter mAdapter = new ContactListAdapter(contactUsDetails, whatsappBusinessTv, whatsappTv);
        recyclerViewTxn.setLayoutManager(mLayoutManager);
        recyclerViewTxn.setAdapter(mAdapter);
    }

    private void sendIssueViaWhatsapp() {
        // Checks that WhatsApp is installed before building the intent, so the not-installed toast
        // shows without trying to launch.
        if (PackageUtils.isPackageAvailableOrNot(PackageUtils.WHATSAPP_PACKAGE_NAME, getApplicationContext())) {
            Intent sendIntent = new Intent("android.intent.action.VIEW");

            String mobileNumber = sharedPreferences.getString("contactLandline", null);
            String message = "";

            try {
                // The phone parameter is the cached landline and the text parameter is the
                // URL-encoded empty message; a null landline becomes the text null in the URL.
                String url = "https://api.whatsapp.com/send?phone=" + mobileNumber + "&text=" + URLEncoder.encode(message, "UTF-8");
                // Pinning the package keeps a browser from handling the link; a launch failure
                // still lands in the catch and shows the same toast.
                sendIntent.setPackage("com.whatsapp");
                sendIntent.setData(Uri.parse(url));
                startActivity(sendIntent);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.toast_txt_whatsapp_not_installed, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.toast_txt_whatsapp_not_installed, Toast.LENGTH_LONG).show();
        }
    }

    private void callDaldatix(String mobileNumber) {
        // ACTION_DIAL only pre-fills the dialer and waits for the user, so no call permission is
        // needed.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + mobileNumber));
        startActivity(callIntent);
    }

    /**
     * Builds the detailed login report attached to data-lost queries, with rows ordered by
     * login_count from highest to lowest; a row reads like "9876543210 First Login: <created_at>
     * Last Login: <updated_at>, Logged in 5 times".
     */
    private String getAllSavedLoginDetailsForMail() {

        SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();

        String queryLogin = "select * from khata_mobile_entry order by login_count DESC";

        Cursor cursor = sqLiteDatabase.rawQuery(queryLogin, null);
        StringBuilder stringBuilder = new StringBuilder();

        if (cursor.moveToFirst()) {
            // Starts at the first row and stops once moveToNext passes the last one; an empty
            // result skips the loop entirely.
            while (cursor.isAfterLast() == false) {
                StringBuilder loginMobileNumber = new StringBuilder();
                StringBuilder firstLoginCreatedAt = new StringBuilder();
                StringBuilder lastLoginCreatedAt = new StringBuilder();
                StringBuilder loggedInTimesStrBuilder = new StringBuilder();

                loginMobileNumber.append(cursor.getString(cursor.getColumnIndex("MOBILE_NUMBER")));
                firstLoginCreatedAt.append(cursor.getString(cursor.getColumnIndex("created_at")));
                lastLoginCreatedAt.append(cursor.getString(cursor.getColumnIndex("updated_at")));
                loggedInTimesStrBuilder.append(cursor.getString(cursor.getColumnIndex("login_count")));

                stringBuilder.append("\n");
                stringBuilder.append(loginMobileNumber)// Mobile number
                        .append(" First Login: ")
                        .append(firstLoginCreatedAt)
                        .append(" Last Login: ")
                        .append(lastLoginCreatedAt)
                        .append(", Logged in ")
                        .append(loggedInTimesStrBuilder)
                        .append(" times");
                cursor.moveToNext();
            }
        }
        // Only the cursor is closed here; the database handle from databaseHelper is left open.
        cursor.close();
        // trim removes the leading newline of the first row, and a period is always added, so an
        // empty table yields "No details are available.".
        return (stringBuilder.length() != 0 ? stringBuilder.toString().trim() : "No details are available") + ".";
    }


    /**
     * Shorter, user-facing version of the same query for the login summary dialog; login_count is
     * read as an int, so two rows give "A has logged in 5 times\nB has logged in 2 times.".
     */
    private String getAllSavedLoginDetailsForUser() {

        SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();

        String queryLogin = "select * from khata_mobile_entry order by login_count DESC";

        Cursor cursor = sqLiteDatabase.rawQuery(queryLogin, null);
        StringBuilder stringBuilder = new StringBuilder();

        if (cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
                StringBuilder loginMobileNumber = new StringBuilder();

                loginMobileNumber.append(cursor.getString(cursor.getColumnIndex("MOBILE_NUMBER")));

                int loggedInTimes = cursor.getInt(cursor.getColumnIndex("login_count"));

                stringBuilder.append("\n");
                stringBuilder.append(loginMobileNumber)// Mobile number
                        .append(" has logged in ")
                        .append(loggedInTimes)
                        .append(" times");
                cursor.moveToNext();
            }
        }
        cursor.close();
        return (stringBuilder.length() != 0 ? stringBuilder.toString().trim() : "No details are available") + ".";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar up arrow goes through goBack, the same as the system back button; returning
        // true marks every menu selection as handled.
        if (menuItem.getItemId() == android.R.id.home) {
            goBack();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        // When opened from a notification there may be no activity behind this one, so it
        // navigates to home instead of just finishing.
        boolean isComeFromNotification = getIntent().getBooleanExtra("fromNotification", false);
        if (isComeFromNotification) {
            NavigationHelper.gotoHomeActivityFromNotificationAndHomeScreenShortcut(getApplicationContext());
        } else {
            finish();
        }
        // The exit animation runs after either branch.
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
    }

    /**
     * Confirmation for the payment query; only Yes sends anything, using reason 1.
     */
    private void openDialogForExternalPayment() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // set message of alert dialog
        dialogBuilder.setTitle("Contact our sales team ?");
        dialogBuilder.setMessage("You will receive a callback from our representative within 24-48 hours");
        // create dialog box
        AlertDialog alertDialog = dialogBuilder.create();

        // set positive button: Yes message
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                (dialog, which) -> {
                    sendQuery(1);
                });

        // set negative button: cancel
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel1),
                NoOpDialogClickListener.instance);

        // Show alert
        dialogBuilder.setCancelable(true);

        alertDialog.show();
    }


    /**
     * Second step of the data-lost flow; Yes sends reason 2, which attaches the login reports.
     */
    private void openDialogForDataLostIssue() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // set message of alert dialog
        dialogBuilder.setTitle("Need customer support ?");
        dialogBuilder.setMessage("You will receive a callback from our representative within 24-48 hours");
        // create dialog box
        AlertDialog alertDialog = dialogBuilder.create();

        // set positive button: Yes message
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                (dialog, which) -> {
                    sendQuery(2);
                });

        // set negative button: cancel
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel1),
                NoOpDialogClickListener.instance);

        // Show alert
        dialogBuilder.setCancelable(true);

        alertDialog.show();
    }

    /**
     * Reason 1 builds a payment query and any other value builds a data-lost query; for example,
     * reason 1 gives "Payment query from Mobile Number: 9876543210 shop name is My Shop".
     */
    private void sendQuery(int reason) {
        StringBuilder stringBuilder = new StringBuilder();
        if (reason == 1) {
            stringBuilder
                    .append("Payment query from Mobile Number: ").append(sharedPreferences.getString("mobileNumber", null))
                    .append(" shop name is ").append(sharedPreferences.getString(SharedPreferencesConstant.SHOPNAME, null));
        } else {
            // The data-lost text adds the full login report from getAllSavedLoginDetailsForMail
            // and the last-login sentence from getLastTimeLoggedInDetails, each read when the
            // query is sent.
            stringBuilder
                    .append("Data lost query from Mobile Number: ").append(sharedPreferences.getString("mobileNumber", null))
                    .append("\nShop name : ").append(sharedPreferences.getString(SharedPreferencesConstant.SHOPNAME, null))
                    .append("\nLogin details: \n").append(getAllSavedLoginDetailsForMail())
                    .append(" and ").append(getLastTimeLoggedInDetails());

        }

        String message = stringBuilder.toString();

        Log.d("sendQueryAPi", "" + message);
        JSONObject jsonObjectRequest = new JSONObject();
        // put is wrapped because it declares JSONException; if it failed, the body would go out as
        // an empty object.
        try {
            jsonObjectRequest.put("query", message);
        } catch (Exception e) {
        }

        JsonObjectRequest jsonObjectRequest1 = new JsonObjectRequest(Request.Method.PUT, ServiceApi.SEND_QUERY, jsonObjectRequest,
                response -> {
                    showApiError(response);
                    // The success toast shows on any parsed response, whatever its statusCode,
                    // unlike the callback path, which checks for "200".
                    ToastHelper.showToastLongLengthAtBottom(getApplicationContext(), getString(R.string.your_query_submitted));
                }, error -> {
            // Any Volley error gets one generic message; this path shows no progress dialog, so
            // nothing needs dismissing.
            ToastHelper.showToastLongLengthAtBottom(getApplicationContext(), "Some error encountered. Please try again later");
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null, null, null);
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest1);
    }

    private String getLastTimeLoggedInDetails() {
        // The default "Not available" covers installs that never stored a last login number; a
        // missing shop name prints as null.
        String lastLoggedInMobileNumber = sharedPreferences.getString("lastLoginMobNumber", "Not available");

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(sharedPreferences.getString(SharedPreferencesConstant.SHOPNAME, null))
                .append(" has logged last logged in with ")
                .append(lastLoggedInMobileNumber)
                .append(" last time");

        return stringBuilder.toString();
    }


    @Override
    public void onResume() {
        super.onResume();
        trackScreenView("ContactUsActivity");
    }

    private void whatsappBusiness(String number) {
        // Same flow as sendIssueViaWhatsapp, but it targets the WhatsApp Business package and uses
        // the number passed in from the business TextView.
        if (PackageUtils.isPackageAvailableOrNot(PackageUtils.WHATSAPP_BUSINESS_PACKAGE_NAME, getApplicationContext())) {
            Intent sendIntent = new Intent("android.intent.action.VIEW");

            String mobileNumber = number;
            String message = "";

            try {
                String url = "https://api.whatsapp.com/send?phone=" + mobileNumber + "&text=" + URLEncoder.encode(message, "UTF-8");
                // Launch failures are swallowed here without a toast, unlike the regular WhatsApp
                // path.
                sendIntent.setPackage("com.whatsapp.w4b");
                sendIntent.setData(Uri.parse(url));
                startActivity(sendIntent);
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(getApplicationContext(), "WhatsApp business not installed", Toast.LENGTH_SHORT).show();
        }
    }
}
