/*
 * Shows the shop's successful transactions page by page so the user can pick one to attach the
 * bill images that came with the launching intent's EXTRA_STREAM. refreshList empties the shared
 * list and installs a new infinite-scroll listener, whose loadMore calls getAllTransaction; that
 * method builds a GET URL from the current filter fields, and getAllTxn appends the parsed rows to
 * the list the adapter reads. applyFilter, called back by TransactionFiltersBottomSheet, stores
 * typeOfList, sortValue, startDate and endDate, and those same fields prefill the sheet when it is
 * opened. Tapping a row opens TransactionListExplainationActivity with request code 97, and
 * onActivityResult then updates or removes the row at the returned position.
 */
package daldatix.khataforbusiness.acticvity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.adapter.TransactionAllAdapter;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.constants.ShopCustomerTransactionStatus;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.custom.NavigationHelper;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.custom.WinggzInfiniteScrollListener;
import daldatix.khataforbusiness.fragment.TransactionFiltersBottomSheet;
import daldatix.khataforbusiness.response.TransactionDetails;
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

/**
 * Screen that lists transactions for attaching bills and receives filter choices through the
 * FilterValidation callback.
 */
public class BillUploadToTransactionActivity extends CustomAppActivity implements TransactionFiltersBottomSheet.FilterValidation {

    public LinearLayout linearLayout;
    public ProgressBar progressBar;
    public VolleySingleton volleySingleton;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ListView listView;
    /**
     * The same list instance is handed to the adapter in onCreate, so it is changed in place with
     * clear, add and remove and never reassigned; a new list would leave the adapter showing the
     * old one.
     */
    public List<TransactionDetails> transactionDetailsList;
    /**
     * Sent as the transactionType parameter; when it is 0 and sortValue is 0 with both dates null,
     * applyFilter treats the filter as unassigned.
     */
    public int typeOfList=0;
    public TransactionAllAdapter transactionAllAdapter;
    public SharedPreferences sharedPreferences;

    /**
     * Sent to the server as the order parameter.
     */
    public int sortValue = 0;
    public boolean isFilterAssigned = false;

    /**
     * Passed through as the strings the filter sheet returns and added to the URL only when
     * non-null.
     */
    public String startDate, endDate;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bill_upload_to_transaction);

        sharedPreferences = getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE,MODE_PRIVATE);
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());

        // initializing action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.select_transaction_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Without a stored auth key the user goes to mobile verification; the return stops
        // onCreate before any view or list is set up.
        if(!StringHelper.validateWithStringNull(sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY,null)))
        {
            NavigationHelper.gotoMobileVerificationActivity(getApplicationContext());
            finish();
            return;
        }

        // Views are looked up first because listeners and refreshList use listView,
        // swipeRefreshLayout and linearLayout.
        layoutSettings();

        FirebaseEvent.setFirebaseEvent("ViewType", "screen", "BILL_UPLOAD_TO_TRANSACTION",getApplicationContext());

        transactionDetailsList = new ArrayList<>();
        transactionAllAdapter = new TransactionAllAdapter(transactionDetailsList);
        listView.setAdapter(transactionAllAdapter);

        // Runs last because it calls refreshList, which needs the views, the list and the adapter
        // to exist.
        listeners();
    }


    private void layoutSettings() {
        progressBar = findViewById(R.id.progress_bill_list);
        linearLayout = findViewById(R.id.linear_upload_bill_list_view);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_bill_upload);
        listView=findViewById(R.id.upload_bill_listview);
        ViewStub emptyView = findViewById(R.id.upload_bill_vs);
        // ListView shows this stub whenever the adapter has no rows, for example before the first
        // page arrives.
        listView.setEmptyView(emptyView);
    }

    private void listeners(){
        swipeRefreshLayout.setOnRefreshListener(() -> refreshList());

        // refreshList sends no request itself; the first page is loaded through the loadMore
        // callback of the scroll listener it installs.
        refreshList();

        // Both reads use the same EXTRA_STREAM key, so they cover the case where the sender shared
        // several images and the case where it shared one; both are forwarded unchanged to the
        // detail screen.
        ArrayList<Uri> multiple=getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        Uri sigleBillUri=getIntent().getParcelableExtra(Intent.EXTRA_STREAM);

        //listener for listView items
        listView.setOnItemClickListener((parent, view, position, id) -> {

            if (transactionDetailsList != null) {
                // Position indexes straight into transactionDetailsList because that list is
                // exactly what the adapter shows and no header rows are added.
                TransactionDetails transactionDetails = transactionDetailsList.get(position);
                Intent intent = new Intent(getApplicationContext(), TransactionListExplainationActivity.class);
                intent.putExtra("txnId", transactionDetails.getTxnNumber());
                intent.putExtra("position", position);
                intent.putParcelableArrayListExtra("billImageMultiple",multiple);// multiple bill upload uri
                intent.putExtra("billImageSingle",sigleBillUri); // single bill upload uri
                intent.putExtra("fromGallery", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 97 and the position extra are read back in onActivityResult to find
                // the row to patch.
                startActivityForResult(intent, 97);
            }
        });
    }

    private void refreshList() {
        swipeRefreshLayout.setRefreshing(true);

        if (transactionDetailsList != null) {
            // Cleared in place so the adapter keeps its reference, then notified so the rows
            // vanish at once.
            transactionDetailsList.clear();
        }
        if (transactionAllAdapter != null) {
            transactionAllAdapter.notifyDataSetChanged();
        }
        // Content stays hidden until the next response or error makes it visible again.
        linearLayout.setVisibility(View.GONE);

        // A new listener object replaces the old one, so any page count the previous listener kept
        // starts over after a refresh or filter change.
        listView.setOnScrollListener(getAllOnScrollListener());
    }

    private AbsListView.OnScrollListener getAllOnScrollListener(){
        return new WinggzInfiniteScrollListener(10) {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                if (listView.getFirstVisiblePosition() == 0 &&
                        (listView.getChildAt(0) != null && listView.getChildAt(0).getTop() == 0)) {

                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (listView.getChildAt(0) != null) {
                    // Pull-to-refresh is enabled only when the first row is at position 0 with its
                    // top at 0; otherwise a downward swipe scrolls the list. With no child rows
                    // the enabled state is left as it was.
                    swipeRefreshLayout.setEnabled(listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() == 0);
                }
            }

            @Override
            public void loadMore(int page, int totalItemsCount) {
                // The page number from the listener goes straight into the pageNo query parameter.
                getAllTransaction(page);
            }
        };
    }

    private void getAllTransaction(int pageNo) {

        progressBar.setVisibility(View.VISIBLE);

        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();

        customUrlBuilder.setUrl(ServiceApi.ALL_TXN);
        // Only transactions with the SUCCESS status are requested.
        customUrlBuilder.addParameter("transaction_status",""+ShopCustomerTransactionStatus.SUCCESS.value);
        customUrlBuilder.addParameter("pageNo", Integer.toString(pageNo));
        // Page size is fixed at 15 rows per request.
        customUrlBuilder.addParameter("sizeLimit", Integer.toString(15));
        customUrlBuilder.addParameter("transactionType", ""+typeOfList);
        customUrlBuilder.addParameter("order", ""+sortValue);

        if (startDate != null) {
            customUrlBuilder.addParameter("startDate", "" + startDate);
        }
        if (endDate != null) {
            customUrlBuilder.addParameter("endDate", "" + endDate);
        }

        // GET with no body; Volley delivers both callbacks on the main thread, so they update the
        // views directly.
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, customUrlBuilder.getUrlWithParams(),
                null, response -> {
                    Log.d("responseTcnccc", "" + response);


                    showApiError(response);

                    swipeRefreshLayout.setRefreshing(false);
                    linearLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);


                    try {

                        // If data is missing or JSON null, nothing is added and the current rows
                        // stay.
                        if (!response.isNull("data")) {
                            JSONArray jsonArray = response.getJSONArray("data");
                            getAllTxn(jsonArray);
                        }
                    } catch (Exception e) {
                    }
                }, error -> {
                    // The error path restores the same UI state as the success path, so the
                    // spinner never stays on after a failed page.
                    swipeRefreshLayout.setRefreshing(false);
                    linearLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    showServerError(error);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // The auth key is read from preferences each time the headers are built, not
                // cached in the request.
                return GetHeaderValue.getHeaderRequest(null,null,null,
                        sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY,null));
            }
        };

        // 30000 ms timeout, 2 retries and a backoff multiplier of 1.0, so up to three attempts of
        // 30 s each before the error callback runs.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                2,
                1.0f));

        volleySingleton.addToRequestQueue(request);
    }

    /**
     * Appends one TransactionDetails per array element. name, amount, time, mobileNo, remark,
     * transactionNo and deletable are read with throwing getters, so a row missing any of them is
     * skipped and later rows are still added, because add comes only after every read.
     */
    private void getAllTxn(JSONArray array) {

        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonObject = array.getJSONObject(i);
                TransactionDetails transactionDetails = new TransactionDetails();

                transactionDetails.setCustomerName(jsonObject.getString("name"));
                transactionDetails.setMoney(jsonObject.getString("amount"));
                transactionDetails.setTime(jsonObject.getString("time"));

                transactionDetails.setMobile(jsonObject.getString("mobileNo"));

                transactionDetails.setRemark(jsonObject.getString("remark"));

                // status and billUrls are optional; other fields must be present.
                if (jsonObject.has("status"))
                    transactionDetails.setStatus(jsonObject.getString("status"));
                // isNull is true both when the key is absent and when its value is JSON null, so
                // either case leaves the bill URLs unset.
                if (!jsonObject.isNull("billUrls")) {
                    JSONArray billUrlArray = jsonObject.getJSONArray("billUrls");
                    if (billUrlArray != null) {
                        ArrayList<String> array2 = new ArrayList<>();
                        for (int j = 0; j < billUrlArray.length(); j++) {
                            array2.add(billUrlArray.getString(j));
                        }
                        transactionDetails.setBillUrls(array2);
                    }
                }
                transactionDetails.setTxnNumber(jsonObject.getString("transactionNo"));
                transactionDetails.setDeletable(jsonObject.getBoolean("deletable"));

                Log.d("flagForTypeOfList", "" + typeOfList);

                transactionDetailsList.add(transactionDetails);

                if (transactionAllAdapter != null) {
                    // The adapter is notified after each appended row rather than once per page.
                    transactionAllAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showServerError(VolleyError error){
        // Only a 401 is acted on; other failures and errors with no network response just end the
        // loading state.
        if (error.networkResponse != null) {
            if (error.networkResponse.statusCode == 401) {
                ServerAuthenticationErrorHandle.getError401.get401Error(getApplicationContext());
            }
        }
    }

    @Override
    public void applyFilter(String startDate, String endDate, int transactionTypeValue, int sortValue) {

        Log.d("filterValues", "isFilterAssigned startDate: " + startDate + " endDate: " + endDate);
        Log.d("filterValues", "isFilterAssigned transactionTypeValue: " + transactionTypeValue + " sortValue: " + sortValue);
        Log.d("filterValues", "isFilterAssigned: " + isFilterAssigned);

        this.typeOfList = transactionTypeValue;
        this.startDate = startDate;
        this.endDate = endDate;
        this.sortValue = sortValue;

        // Example: a null start and end date, type 0 and sort 0 give false; changing only the sort
        // to 1 gives true.
        isFilterAssigned = !(endDate == null && startDate == null && typeOfList == 0 && sortValue == 0);

        // Reloads from the first page with the new filter values.
        refreshList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 97 && resultCode == RESULT_OK && data != null) {

            // 1 means the row was edited and 3 means it was deleted; any other value, including
            // the default 0, only redraws the list.
            switch (data.getIntExtra("refreshTransactionList", 0)) {
                case 1:
                    // Bounds check against the current list; a missing position extra falls back
                    // to index 0.
                    if (transactionDetailsList.size() > data.getIntExtra("position", 0)) {
                        TransactionDetails transactionDetails = transactionDetailsList.get(data.getIntExtra("position", 0));
                        String updatedRemark = data.getStringExtra("updatedRemarkForTransaction");

                        // The remark is replaced only when StringHelper.validateWithStringNull
                        // accepts the returned text.
                        if (StringHelper.validateWithStringNull(updatedRemark) && transactionDetails != null) {
                            transactionDetails.setRemark(updatedRemark);
                        }

                        ArrayList<String> updatedBillUrls = data.getStringArrayListExtra("billList");

                        if (updatedBillUrls != null) {
                            ArrayList<String> newBillUrlsList = new ArrayList<>(updatedBillUrls);
                            // An empty returned list leaves the existing bill URLs in place.
                            if (!newBillUrlsList.isEmpty() && transactionDetails != null) {
                                transactionDetails.setBillUrls(newBillUrlsList);
                            }
                        }
                    }
                    break;
                case 3:
                    if (transactionDetailsList.size() > data.getIntExtra("position", 0)) {
                        // remove(int) removes by index, so later rows shift up by one.
                        transactionDetailsList.remove(data.getIntExtra("position", 0));
                    }
                    break;
            }

            if (transactionAllAdapter != null) {
                transactionAllAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bill_filter_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if(!StringHelper.validateWithStringNull(sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY,null)))
            {
                // With no auth key, finishAffinity closes this task's activities; otherwise the
                // user is sent home.
                finishAffinity();
            }else {
                NavigationHelper.gotoHomeActivityFromNotificationAndHomeScreenShortcut(getApplicationContext());
                finish();
            }
            return true;
        } else if (item.getItemId() == R.id.filter_for_bill) {
            TransactionFiltersBottomSheet filterBottomSheet = new TransactionFiltersBottomSheet();
            filterBottomSheet.setCancelable(true);
            Bundle args = new Bundle();

            // The current filter is passed in so the sheet opens prefilled; the user's choice
            // comes back through applyFilter.
            args.putBoolean("isFilterAssigned", isFilterAssigned);
            args.putString("startDate", startDate);
            args.putString("endDate", endDate);
            args.putInt("typeOfList", typeOfList);
            args.putInt("sortValue", sortValue);

            filterBottomSheet.setArguments(args);
            filterBottomSheet.show(getSupportFragmentManager(),"FilterBottomSheet");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back follows the same rule as the up button: close the task without an auth key,
        // otherwise go home.
        if(!StringHelper.validateWithStringNull(sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY,null)))
        {
            finishAffinity();
        }else {
            NavigationHelper.gotoHomeActivityFromNotificationAndHomeScreenShortcut(getApplicationContext());
            finish();
        }
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, so returning from the detail screen counts as another view.
        trackScreenView("BillUploadToTransactionActivity");
    }
}
