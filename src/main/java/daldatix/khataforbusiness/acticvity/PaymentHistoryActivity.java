/*
 * Shows the user's payment transactions as a list that grows in pages of 10 as the user scrolls.
 * The scroll listener's loadMore calls requestTransactionPage and then getTransactionList, which
 * sends an authorized GET through Volley. getAllTxn parses the reply into txnDetailses, the list
 * the adapter displays. Page 0 or 1 clears that list and installs a new adapter, while later pages
 * append and notify. Pull-to-refresh installs a fresh scroll listener so paging starts again, and
 * a 401 error goes to ServerAuthenticationErrorHandle.
 */
package daldatix.khataforbusiness.acticvity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.adapter.PaymentTxnListAdapter;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.custom.NavigationHelper;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.custom.WinggzInfiniteScrollListener;
import daldatix.khataforbusiness.response.PaymentTransactionsDetails;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentHistoryActivity extends CustomAppActivity {
    public VolleySingleton volleySingleton;
    public PaymentTxnListAdapter paymentTransactionAdapter;
    /**
     * The same list instance is handed to the adapter for the first page, so rows appended for
     * later pages show up after notifyDataSetChanged without rebuilding the adapter.
     */
    public List<PaymentTransactionsDetails> txnDetailses;
    public ListView transList;
    public RelativeLayout relLay, relLayTopView;
    public SharedPreferences sharedPreferences;
    public SwipeRefreshLayout mySwipeRefreshLayout;

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.in_left, R.anim.in_right);
        setContentView(R.layout.activity_payment_history);
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        sharedPreferences = getApplicationContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, MODE_PRIVATE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.payment_txnlist));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        relLay = findViewById(R.id.relative_payment_history);
        ViewStub emptyView = findViewById(R.id.stub1);
        relLayTopView = findViewById(R.id.relLay_top_view);
        relLayTopView.setVisibility(View.GONE);
        mySwipeRefreshLayout = findViewById(R.id.paymnttxn_swiperefresh);
        // onCreate sends no request itself, so the spinner stays on until the scroll listener's
        // first loadMore gets a response or an error.
        mySwipeRefreshLayout.setRefreshing(true);
        // Refresh clears nothing here. It only swaps in a new listener whose paging starts fresh,
        // and old rows are dropped when page 0 or 1 next comes back.
        mySwipeRefreshLayout.setOnRefreshListener(() -> {
            mySwipeRefreshLayout.setRefreshing(true);
            transList.setOnScrollListener(getNewOnScrollListener());
        });
        // The refresh lambda above uses transList only when a refresh fires, which is after this
        // assignment.
        transList = findViewById(R.id.paymnt_txnlist);
        transList.setEmptyView(emptyView);
        transList.setOnScrollListener(getNewOnScrollListener());
        txnDetailses = new ArrayList<>();
    }

    private AbsListView.OnScrollListener getNewOnScrollListener() {
        return new WinggzInfiniteScrollListener(10) {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The base class's scroll handling runs first, and loadMore below is reached only
                // through it.
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // checks whether the top of the first item is visible; no action is taken
                if (transList.getFirstVisiblePosition() == 0
                        && transList.getChildAt(0) != null
                        && transList.getChildAt(0).getTop() == 0) {
                }
            }

            @Override
            public void loadMore(int page, int totalItemsCount) {
                Log.d("visiblyayyayyayeTxn", "viyayayaysibleTxn2");
                // The page number comes from the listener and goes straight through as the pageNo
                // parameter.
                requestTransactionPage(page);
            }
        };
    }

    private void getTransactionList(int pageCount) {
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        // Page 0 is sent as 1. For example, loadMore(0) asks for pageNo=1 and loadMore(3) for
        // pageNo=3, with sizeLimit 10 each time.
        customUrlBuilder.addParameter("pageNo", pageCount == 0 ? Integer.toString(1) : Integer.toString(pageCount));
        customUrlBuilder.addParameter("sizeLimit", String.valueOf(10));
        customUrlBuilder.setUrl(ServiceApi.PAYMENTHISTORY);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, customUrlBuilder.getUrlWithParams(), null,
                response -> {
                    Log.d("reponsePayment", "" + response);
                    // The list and header containers become visible on any successful response,
                    // including one with no data.
                    relLay.setVisibility(View.VISIBLE);
                    relLayTopView.setVisibility(View.VISIBLE);
                    mySwipeRefreshLayout.setRefreshing(false);
                    showApiError(response);
                    try {
                        // A null or empty data array changes nothing, so a refresh whose first
                        // page is empty keeps the rows already shown.
                        if (!response.isNull("data") && response.getJSONArray("data").length() > 0) {
                            // pageCount is passed on so getAllTxn knows whether to clear or
                            // append.
                            getAllTxn(response.getJSONArray("data"), pageCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    // On error only the list container is shown, and the top view keeps whatever
                    // visibility it had.
                    relLay.setVisibility(View.VISIBLE);
                    mySwipeRefreshLayout.setRefreshing(false);
                    showServerError(error);
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                // Only the stored auth key is supplied, and it is null if none was ever saved.
                return GetHeaderValue.getHeaderRequest(null, null, null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(request);
    }

    /**
     * Each transaction is parsed on its own. A missing orderId, orderDate, finalPrice or
     * statusString makes getString throw, so only that entry is skipped and the rest are still
     * added.
     */
    private void getAllTxn(JSONArray allTxn, int count) {
        // Matches the pageNo mapping: page 0 or 1 means a fresh first page, so earlier rows are
        // dropped.
        if (count <= 1) {
            txnDetailses.clear();
        }
        for (int i = 0; i < allTxn.length(); i++) {
            try {
                JSONObject eachTxn = allTxn.getJSONObject(i);
                PaymentTransactionsDetails paymentTransactionsDetails = new PaymentTransactionsDetails();
                paymentTransactionsDetails.setOrderId(eachTxn.getString("orderId"));
                paymentTransactionsDetails.setOrderDate(eachTxn.getString("orderDate"));
                paymentTransactionsDetails.setFinalPrice(eachTxn.getString("finalPrice"));
                paymentTransactionsDetails.setStatusString(eachTxn.getString("statusString"));
                if (!eachTxn.isNull("paymentOrderItemsResponses")) {
                    JSONArray paymentOrderItemsArray = eachTxn.getJSONArray("paymentOrderItemsResponses");
                    // setMembership is called once per item in order, so the last item's "item"
                    // value is the last one passed. For items Gold then Silver, Silver is passed
                    // last.
                    for (int j = 0; j < paymentOrderItemsArray.length(); j++) {
                        JSONObject itemObject = paymentOrderItemsArray.getJSONObject(j);
                        paymentTransactionsDetails.setMembership(itemObject.getString("item"));
                    }
                }
                txnDetailses.add(paymentTransactionsDetails);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The whole shared list is passed, not just this page, since the adapter displays that
        // list.
        setValueInAdapter(txnDetailses, count);
        mySwipeRefreshLayout.setRefreshing(false);
    }

    private void showServerError(VolleyError error) {
        // Only HTTP 401 is acted on. Any other failure, or one with no network response, just
        // stops the spinner.
        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
            ServerAuthenticationErrorHandle.getError401.get401Error(getApplicationContext());
        }
    }

    private void requestTransactionPage(int page) {
        getTransactionList(page);
    }

    /**
     * Page 0 or 1 wraps the list in a new adapter. Later pages only notify the existing adapter,
     * and nothing is redrawn if no adapter has been created yet.
     */
    private void setValueInAdapter(List<PaymentTransactionsDetails> lstRewardsDetailses, int count) {
        if (count <= 1) {
            paymentTransactionAdapter = new PaymentTxnListAdapter(getApplicationContext(), lstRewardsDetailses);
            transList.setAdapter(paymentTransactionAdapter);
        } else if (paymentTransactionAdapter != null) {
            paymentTransactionAdapter.notifyDataSetChanged();
        }
    }

    private void goBack() {
        // When opened from a notification, the helper navigates to the home screen instead of just
        // finishing. The exit animation is applied either way.
        if (getIntent().getBooleanExtra("fromNotification", false)) {
            NavigationHelper.gotoHomeActivityFromNotificationAndHomeScreenShortcut(getApplicationContext());
        } else {
            finish();
        }
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.payment_history_contact_us, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goBack();
        }
        // Opens the contact screen and records a Firebase event tagged with the payment-history
        // source.
        if (item.getItemId() == R.id.contact_us_payment_item) {
            startActivity(new Intent(getApplicationContext(), ContactUsActivity.class));
            FirebaseEvent.setFirebaseEvent("ViewType", "layout", "CONTACT_US_FROM_PAYMENT", getApplicationContext());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreenView("PaymentHistoryActivity");
    }
}
