/*
 * Shows the recurring entries for the customer named in the launching intent, fetched page by page
 * as the list scrolls; the cust_unique_id parameter is left off when that extra is missing or
 * rejected. onCreate builds the adapter from recurringList and calls refreshList, which empties
 * the list and installs a fresh scroll listener. That listener's loadMore is the only caller of
 * getRecurringList, which appends each page's rows to recurringList and notifies the adapter. The
 * options menu starts RecurringActivity with request code 78. When it comes back reporting a
 * created entry, the list is refreshed and paging starts over.
 */
package daldatix.khataforbusiness.acticvity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.adapter.RecurringAdapter;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.custom.WinggzInfiniteScrollListener;
import daldatix.khataforbusiness.response.RecurringResponse;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecurringListActivity extends CustomAppActivity {

    /**
     * Rows from every loaded page are appended here in arrival order. refreshList empties it in
     * place rather than replacing it, so the reference given to the adapter in onCreate stays the
     * one that is filled.
     */
    public List<RecurringResponse> recurringList;
    public RecurringAdapter recurringAdapter;
    public ListView recurringListView;
    public LinearLayout linearLayout;
    public ProgressBar progressBar;

    public SharedPreferences sharedPreferences;
    public VolleySingleton volleySingleton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recurring_list);
        overridePendingTransition(R.anim.in_left, R.anim.in_right);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Recurring");
        }

        sharedPreferences = getApplicationContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());

        layoutSettings();

        recurringList = new ArrayList<>();
        recurringAdapter = new RecurringAdapter(recurringList, RecurringListActivity.this,
                sharedPreferences, volleySingleton, getApplicationContext());
        recurringListView.setAdapter(recurringAdapter);

        refreshList();
    }

    private AbsListView.OnScrollListener getNewOnScrollListener() {
        // The 10 passed here is the same number as the sizeLimit sent with each page request.
        return new WinggzInfiniteScrollListener(10) {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Passing each event to super keeps the base listener's own handling of the
                // scroll.
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                boolean enable = (recurringListView.getFirstVisiblePosition() == 0)
                        && (recurringListView.getChildAt(0) != null && recurringListView.getChildAt(0).getTop() == 0);

                if (enable) {

                }

            }

            @Override
            public void loadMore(int page, int totalItemsCount) {
                // The page number from the listener goes to the server unchanged as pageNo.
                getRecurringList(page);
            }
        };
    }

    /**
     * Clears the data and installs a new scroll listener, so paging starts again from the new
     * listener's state. The adapter is notified of the emptied list at once.
     */
    private void refreshList() {
        if (recurringList != null) {
            recurringList.clear();
        }
        if (recurringAdapter != null) {
            recurringAdapter.notifyDataSetChanged();
        }

        recurringListView.setOnScrollListener(getNewOnScrollListener());
    }

    private void getRecurringList(int pageNumber) {

        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();

        customUrlBuilder.setUrl(ServiceApi.GET_RECURRING_EVENT);
        customUrlBuilder.addParameter("pageNo", "" + pageNumber);
        customUrlBuilder.addParameter("sizeLimit", "" + 10);

        String cust_unique_id = getIntent().getStringExtra("cust_unique_id");

        Log.d("customerIdRecurring", "" + cust_unique_id);

        // The customer filter is added only when StringHelper.validateWithStringNull accepts the
        // extra. The id is read from the intent on every page, so all pages of one list use the
        // same filter.
        if (StringHelper.validateWithStringNull(cust_unique_id)) {
            customUrlBuilder.addParameter("cust_unique_id", "" + cust_unique_id);
        }

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                customUrlBuilder.getUrlWithParams(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        showApiError(response);

                        Log.d("RecurringListResp=",""+response);

                        try {

                            String statusCode = response.getString("statusCode");

                            // The status is compared as text without regard to case. Any other
                            // status appends nothing and leaves the adapter un-notified, though
                            // the progress bar is still hidden below.
                            if ("200".equalsIgnoreCase(statusCode)) {

                                // A null or missing data key skips the loop, and the adapter is
                                // still notified with the rows already held.
                                if (!response.isNull("data")) {

                                    JSONArray jsonArray = response.getJSONArray("data");

                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        RecurringResponse recurringResponse = new RecurringResponse();

                                        // Every key except uid is required. A missing key throws
                                        // inside the loop, so rows added before it stay in the
                                        // list, and the catch below notifies the adapter and
                                        // hides the progress bar.
                                        recurringResponse.setStartDate(jsonObject.getString("start_date"));
                                        recurringResponse.setEndDate(jsonObject.getString("end_date"));
                                        // getInt also accepts a numeric string such as "3"; a
                                        // value that cannot be read as a number throws and ends
                                        // the loop.
                                        recurringResponse.setRecurringPeriodCount(jsonObject.getInt("recurring_period_count"));
                                        recurringResponse.setRecurringPeriod(jsonObject.getString("recurring_period"));
                                        recurringResponse.setDayOfMonth(jsonObject.getString("day_of_month"));
                                        recurringResponse.setTransactionAmount(jsonObject.getString("transaction_amount"));
                                        recurringResponse.setTransactionType(jsonObject.getString("transaction_type"));
                                        // customerDetails must be a JSON object; a string or null
                                        // there throws.
                                        recurringResponse.setCustomerDetailsJsonObject(jsonObject.getJSONObject("customerDetails"));
                                        recurringResponse.setRemark(jsonObject.getString("remark"));

                                        // uid is the only optional key; rows without it never have
                                        // setUid called.
                                        if(jsonObject.has("uid")){
                                            recurringResponse.setUid(jsonObject.getString("uid"));
                                        }

                                        recurringList.add(recurringResponse);
                                    }
                                }

                                if (recurringAdapter != null) {
                                    recurringAdapter.notifyDataSetChanged();
                                }
                            }

                            // Reached for every status. The catch and the error listener below
                            // hide the bar the same way, so each request ends the loading state
                            // once it returns.
                            progressBar.setVisibility(View.GONE);
                            linearLayout.setVisibility(View.VISIBLE);

                        } catch (Exception e) {
                            e.printStackTrace();

                            if (recurringAdapter != null) {
                                recurringAdapter.notifyDataSetChanged();
                            }

                            progressBar.setVisibility(View.GONE);
                            linearLayout.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        progressBar.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.VISIBLE);

                        showServerError(error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {

                // Read on each request; null when no auth key is stored.
                String auth_userId = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null);

                return GetHeaderValue.getHeaderRequest(null, null, null, auth_userId);
            }
        };

        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    private void showServerError(VolleyError volleyError) {

        NetworkResponse networkResponse = volleyError.networkResponse;

        // Only a 401 carrying a network response is handed to ServerAuthenticationErrorHandle with
        // this activity; other failures leave the list as it is.
        if (networkResponse != null && networkResponse.statusCode == 401) {
            ServerAuthenticationErrorHandle.getError401.get401Error(RecurringListActivity.this);

            return;
        }
    }

    private void layoutSettings() {

        linearLayout = findViewById(R.id.linear_recurring_list);
        ViewStub viewEmpty = findViewById(R.id.view_stub_recurring);
        progressBar = findViewById(R.id.referral_progress_bar);
        recurringListView = findViewById(R.id.recurring_list_view);
        // The stub is shown in place of the list while the adapter is empty, including during the
        // first load.
        recurringListView.setEmptyView(viewEmpty);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("recurringActResult", "requestCode ".concat(String.valueOf(requestCode)).concat("resultCode ").concat(String.valueOf(resultCode)).concat("data")
                .concat(String.valueOf(data)));

        // 78 is the request code used when the menu starts RecurringActivity, so results from
        // other activities are ignored here.
        if (requestCode == 78) {
            // RecurringActivity returns RESULT_OK on every exit, so the isRecurringDone extra, not
            // the result code, decides whether to reload.
            if (resultCode == RESULT_OK) {

                if (data == null) {
                    return;
                }

                boolean isRecurringDone = data.getBooleanExtra("isRecurringDone", false);

                if (isRecurringDone) {
                    // The progress bar is shown and the content hidden before refreshList empties
                    // the list; getRecurringList hides the bar again when the next page arrives or
                    // fails.
                    progressBar.setVisibility(View.VISIBLE);
                    linearLayout.setVisibility(View.GONE);
                    refreshList();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.recurring_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        switch (itemId) {
            case R.id.create_recurring_item:
                Intent intent = new Intent(getApplicationContext(), RecurringActivity.class);
                // Forwarded unchanged, possibly null, so the new entry is tied to the same
                // customer this list is filtered by.
                intent.putExtra("cust_unique_id", getIntent().getStringExtra("cust_unique_id"));
                startActivityForResult(intent, 78);
                return true;
            case android.R.id.home:
                finish();
                // Up leaves without a result, using the same closing animation as back.
                overridePendingTransition(R.anim.out_left, R.anim.out_right);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; the override adds the closing animation used by the up
        // arrow.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
    }
}
