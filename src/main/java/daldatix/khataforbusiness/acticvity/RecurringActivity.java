/*
 * Collects the fields of a new recurring transaction, sends them as one JSON body to the server
 * and, on a 200 status, hands a result back to the caller. The spinner, the two date pickers and
 * the text fields only fill view state and the whichTransactionType flag. Nothing is read until
 * the add button is clicked, when addRecurringProcess reads every field at once. The customer id
 * comes from the launching intent's cust_unique_id extra. Every way out (back, the up arrow or
 * success) goes through returnIntent, which always reports RESULT_OK and uses the isRecurringDone
 * extra to say whether an entry was created.
 */
package daldatix.khataforbusiness.acticvity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.textfield.TextInputEditText;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecurringActivity extends CustomAppActivity {

    public Spinner spinner;
    public TextInputEditText transactionAmountEdt;
    public Button addRecurringBtn;
    public EditText remarkEdt;
    public TextInputEditText peroidCountEdt;
    public TextView startDateTv;
    public TextView endDateTv;

    /**
     * True while the spinner is at position 0. It starts true so that position is assumed before
     * any selection event arrives, and it decides between transaction_type 1 and 2 in the request
     * body.
     */
    public boolean whichTransactionType = true;
    /**
     * Set only after a 200 response, so backing out early returns false and the caller has nothing
     * to reload.
     */
    public boolean isRecurringDone = false;
    public SharedPreferences sharedPreferences;
    public VolleySingleton volleySingleton;

    public View.OnClickListener startDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openStartDateCalender();
        }
    };

    public View.OnClickListener endDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openEndDateCalender();
        }
    };

    public View.OnClickListener addRecurringListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Read at click time from the launching intent; it is null when the caller gave no
            // such extra, and then the request carries no customer id.
            String cust_unique_id = getIntent().getStringExtra("cust_unique_id");
            addRecurringProcess(cust_unique_id);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_recurring);
        overridePendingTransition(R.anim.in_left, R.anim.in_right);

        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setTitle(getResources().getString(R.string.recurring_title_toolbar_text));
        }

        sharedPreferences = getApplicationContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());

        layoutSettings();
        listeners();
    }

    private void layoutSettings() {

        spinner = findViewById(R.id.spinner_debit_credit);
        transactionAmountEdt = findViewById(R.id.amount_recurring_edt);
        addRecurringBtn = findViewById(R.id.add_update_recurring_btn);
        remarkEdt = findViewById(R.id.remark_recurring_edt);
        peroidCountEdt = findViewById(R.id.recurring_period_count_edt);
        startDateTv = findViewById(R.id.start_date_recurring_tv);
        endDateTv = findViewById(R.id.end_date_recurring_tv);
    }

    private void listeners() {

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                whichTransactionType = position == 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        startDateTv.setOnClickListener(startDateClickListener);

        endDateTv.setOnClickListener(endDateClickListener);

        addRecurringBtn.setOnClickListener(addRecurringListener);
    }

    private void openEndDateCalender() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int i, int i1, int i2) {
                // DatePicker months are zero-based, hence the +1. Picking day 5 of month index 2
                // in year Y shows "5-3-Y", with no zero padding, and this text is what the request
                // later sends as end_date.
                String full_date = i2 + "-" + (i1 + 1) + "-" + i;
                endDateTv.setText("" + full_date);
            }
        }, year, month, day);

        datePickerDialog.show();
    }

    private void openStartDateCalender() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int i, int i1, int i2) {
                // Same day-month-year format as the end date, so day 9 of month index 0 becomes
                // "9-1-Y"; it is sent unchanged as start_date.
                String full_date = i2 + "-" + (i1 + 1) + "-" + i;
                startDateTv.setText("" + full_date);
            }
        }, year, month, day);

        datePickerDialog.show();
    }

    private void addRecurringProcess(String cust_unique_id){

        // Not cancelable, so the user cannot dismiss it while the request runs; it is dismissed in
        // both the success and error listeners.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.just_a_min_text_pb));
        progressDialog.setCancelable(false);
        progressDialog.show();

        final JSONObject mainObject = new JSONObject();

        try {
            // The key cust_unique_ids is added only when StringHelper.validateWithStringNull
            // accepts the id, and then as a one-element array; otherwise the body has no customer
            // key.
            if(StringHelper.validateWithStringNull(cust_unique_id)){
                JSONArray customerArray = new JSONArray();
                customerArray.put(cust_unique_id);
                mainObject.put("cust_unique_ids", customerArray);
            }

            // Every field is sent as the raw text on screen, so amount and period count go out as
            // strings and an empty field goes out as an empty string. If a date was never picked,
            // the text view's existing text is sent.
            mainObject.put("start_date", startDateTv.getText().toString());
            mainObject.put("end_date", endDateTv.getText().toString());

            mainObject.put("recurring_period_count", peroidCountEdt.getText().toString());
            mainObject.put("recurring_period", 0);
            mainObject.put("remark", remarkEdt.getText().toString());
            mainObject.put("transaction_amount", transactionAmountEdt.getText().toString());

            // Spinner position 0 sends transaction_type 1; any other position sends 2.
            if (whichTransactionType) {
                mainObject.put("transaction_type", 1);
            } else {
                mainObject.put("transaction_type", 2);
            }

            Log.d("RecurringResponseJson=", "" + mainObject);

        } catch (Exception e) {
        }


        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.PUT,
                ServiceApi.CREATE_RECURRING,
                mainObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Skipped while the activity is finishing or already destroyed, as after a
                        // rotation, so the dialog is not dismissed on a window being torn down.
                        if (!isFinishing() && !isDestroyed()) {
                            progressDialog.dismiss();
                        }

                        // Runs on every parsed response, before the status is checked.
                        showApiError(response);

                        Log.d("RecurringServerResponse", "" + response);

                        try {
                            // getString converts a numeric statusCode to text, so either 200 or
                            // "200" from the server matches. Any other status dismisses the dialog
                            // but keeps the screen open for another try.
                            String stringCode = response.getString("statusCode");
                            if ("200".equals(stringCode)) {
                                Toast.makeText(getApplicationContext(), "" + response.getString("message"),
                                        Toast.LENGTH_SHORT).show();

                                Log.d("RESPONSEE=","RESPONSEE=200"+response);

                                // The flag must be set before returnIntent, which copies it into
                                // the result.
                                isRecurringDone = true;

                                returnIntent();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (!isFinishing() && !isDestroyed()) {
                            progressDialog.dismiss();
                        }

                        showServerError(error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                // Read on each call; getString returns null when no auth key is stored, and that
                // null is passed on as the fourth header argument.
                String auth_userId = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null);

                return GetHeaderValue.getHeaderRequest(null, null, null, auth_userId);
            }
        };

        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    private void returnIntent() {
        // RESULT_OK is returned on every exit, so the caller must read the isRecurringDone extra
        // to know whether anything was created.
        Intent intent = new Intent();
        intent.putExtra("isRecurringDone", isRecurringDone);
        setResult(RESULT_OK, intent);
        finish();
        // Applied after finish so the closing animation replaces the default exit transition.
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
    }

    @Override
    public void onBackPressed() {
        // super is not called; returnIntent sets the result and finishes, so the caller gets the
        // isRecurringDone extra instead of a cancelled result.
        returnIntent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow exits the same way as back, with the result set.
                returnIntent();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showServerError(VolleyError volleyError){

        NetworkResponse networkResponse = volleyError.networkResponse;

        // Only a 401 carrying a network response is handled, by passing this activity to
        // ServerAuthenticationErrorHandle. Any other failure, including one with no network
        // response, only has its dialog dismissed by the caller.
        if(networkResponse!=null && networkResponse.statusCode==401){

            ServerAuthenticationErrorHandle.getError401.get401Error(RecurringActivity.this);
            return;
        }
    }
}
