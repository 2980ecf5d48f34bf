/*
 * Shows one shop's balance and its paged list of successful transactions, and reports the newest
 * balance back to the caller when closed. onCreate fills the header from intent extras, then
 * getSingleDetails and a fresh infinite-scroll listener (via refreshList) fetch data; both run
 * again on pull-to-refresh. Pages from loadHistory go through getAllTxn into transactionArrayList,
 * which setValueInAdapter binds to the list view. The shop id, in the "User_ID" extra, and the
 * auth key in shared preferences drive every request. Tapping a row opens a dialog with its bills,
 * and back or up navigation goes through goBack.
 */
package daldatix.khataforbusiness.acticvity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.adapter.BillAdapter;
import daldatix.khataforbusiness.adapter.TransactionHistoryAdapter;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.constants.ShopCustomerTransactionStatus;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.Logger;
import daldatix.khataforbusiness.custom.NavigationHelper;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.custom.WinggzInfiniteScrollListener;
import daldatix.khataforbusiness.response.TransactionHistoryGetSet;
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
 * Network callbacks write to the views and fields below on the main thread, so the last response
 * to arrive wins.
 */
public class MerchantCustomerHistoryActivity extends CustomAppActivity {
    public SharedPreferences sharedPreferences;
    public TextView nameShopTv, amountBalanceTv;
    public List<TransactionHistoryGetSet> transactionArrayList;
    public VolleySingleton volleySingleton;
    public TransactionHistoryAdapter transactionHistoryAdapter;
    public TextView firstLetterTv;
    /**
     * amount holds the raw balance string from the latest details response and stays null until
     * one succeeds; mobileNumber starts from the intent and is replaced by the server's number, so
     * the dial buttons use whichever is newest.
     */
    public String amount = null, mobileNumber = null;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RelativeLayout relativeLayout;
    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_customer_history);
        // Requests run through one shared Volley queue, and the auth key is read from shared
        // preferences when each request builds its headers.
        overridePendingTransition(R.anim.in_left, R.anim.in_right);
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        sharedPreferences = getApplicationContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.transaction_details_title_text));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        CardView cardAmount = findViewById(R.id.ImageCardForFuture);

        relativeLayout = findViewById(R.id.relative_transaction_layout);
        String color = getIntent().getStringExtra("cardColor");
        // The card colour extra is used only when it is a numeric string, parsed as an int colour;
        // anything else, including a missing extra, falls back to orange.
        cardAmount.setCardBackgroundColor(StringHelper.isNumeric(color) ?
                Integer.valueOf(color) : getResources().getColor(R.color.orange));
        mobileNumber = getIntent().getStringExtra("mobileNo");
        ViewStub stub = findViewById(R.id.stub_merchant_transaction);
        ImageView callMerchant = findViewById(R.id.call_merchant);
        callMerchant.setOnClickListener(calllistner);

        swipeRefreshLayout = findViewById(R.id.pullToRefreshList);
        listView = findViewById(R.id.txn_history_list_vi);

        // The stub is shown in place of the list whenever the adapter is empty or not yet set.
        listView.setEmptyView(stub);

        firstLetterTv = findViewById(R.id.first_letter1);
        //Calling user and merchant
        Button call_Btn = findViewById(R.id.call_Btn);
        // Both the icon and the button share one listener, so they always dial the same number.
        call_Btn.setOnClickListener(calllistner);

        //shop name from intent
        nameShopTv = findViewById(R.id.namee);
        amountBalanceTv = findViewById(R.id.balance_amount);

        String customerName_ = getIntent().getStringExtra("customerName");

        // Name and balance are shown from the intent at once, so the header is filled before
        // getSingleDetails replies; a missing balance shows "0".
        if (StringHelper.validateWithStringNull(customerName_)) {
            nameShopTv.setText("" + getIntent().getStringExtra("customerName"));
        } else {
            nameShopTv.setText("");
        }

        //amount balance set textview
        String balanceAmount = getIntent().getStringExtra("balance");

        if (StringHelper.validateWithStringNull(balanceAmount)) {
            amountBalanceTv.setText("" + balanceAmount);
        } else {
            amountBalanceTv.setText("0");
        }

        //first Letter setup
        setNameOnShopTv(nameShopTv.getText().toString());

        //for traansaction Histoy swipe refresh layout
        swipeRefreshLayout.setRefreshing(true);
        // A pull reinstalls the scroll listener, which restarts paging, and also refetches the
        // header details.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(true);
            refreshList();
            getSingleDetails();
        });

        // The layout stays hidden until the first history response or error arrives; loadHistory
        // is called only through the scroll listener's loadMore.
        relativeLayout.setVisibility(View.GONE);
        refreshList();

        listView.setOnItemClickListener(itemListListener);
        getSingleDetails();

    }

    @Override
    public void onResume() {
        super.onResume();
        CustomAppActivity.trackScreenView("MerchantCustomerTransactionHistory");
    }

    /**
     * Reads the field at click time, not creation time, so a number updated by getSingleDetails is
     * used.
     */
    public final View.OnClickListener calllistner = view -> {
        Logger.log(getApplicationContext(), "mobileNumber: " + mobileNumber);
        callFunction(mobileNumber);
    };

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and places no call; an empty or
     * null number does nothing.
     */
    private void callFunction(String mobileNumber) {
        if (StringHelper.isStringNotEmptyOrNotNull(mobileNumber)) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + mobileNumber));
            startActivity(intent);
        }
    }

    /**
     * Hands back the list position the caller passed (0 if absent) and, when details loaded, the
     * raw balance string, so the caller can update that row.
     */
    private void finishWithIntent() {
        Intent finish = new Intent();
        finish.putExtra("position", getIntent()
                .getIntExtra("position", 0));
        if (amount != null) {
            finish.putExtra("amount", amount);
        }
        setResult(Activity.RESULT_OK, finish);
        finish();
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
    }

    /**
     * Page 1 or lower starts a new list; later pages append to the existing one, so a
     * pull-to-refresh replaces the rows instead of duplicating them.
     */
    private void getAllTxn(JSONArray response, int page) {
        if (page <= 1) {
            transactionArrayList = new ArrayList<>();
        }
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject obj = response.getJSONObject(i);
                TransactionHistoryGetSet transactionHistoryGetSet = new TransactionHistoryGetSet();
                // amount and balance arrive as strings; a malformed number throws, and the catch
                // below drops just that entry while the loop goes on.
                transactionHistoryGetSet.setAmount(Float.parseFloat(obj.getString("amount")));
                transactionHistoryGetSet.setxBalance(Float.parseFloat(obj.getString("balance")));
                transactionHistoryGetSet.setxTime(obj.getString("time"));
                // A missing or JSON-null billUrls leaves the bill list unset, which later decides
                // whether a tapped row shows a dialog.
                if (!obj.isNull("billUrls")) {
                    JSONArray jsonArray = obj.getJSONArray("billUrls");
                    if (jsonArray != null) {
                        ArrayList<String> urllist = new ArrayList<>();
                        for (int k = 0; k < jsonArray.length(); k++) {
                            urllist.add(jsonArray.getString(k));
                        }
                        Log.d("billMerchantTransaction", urllist + "");
                        transactionHistoryGetSet.setBillUrls(urllist);
                    }
                }
                // The second test is true for "null" itself and for any of its substrings,
                // including the empty string, so all such remarks are stored as "".
                if (("null".equalsIgnoreCase(obj.getString("remark"))) || ("null".contains(obj.getString("remark")))) {
                    transactionHistoryGetSet.setRemark("");
                } else {
                    transactionHistoryGetSet.setRemark(obj.getString("remark"));
                }
                transactionArrayList.add(transactionHistoryGetSet);
            } catch (Exception e) {
                // entries that fail to parse are skipped
            }
        }
        // Runs even when every entry failed, so the spinner always stops and page 1 always rebinds
        // the adapter.
        setValueInAdapter(transactionArrayList, page);
        swipeRefreshLayout.setRefreshing(false);
    }

    private AbsListView.OnScrollListener getNewOnScrollListener() {
        // Each call builds a new listener, so its page count starts over; loadMore passes the page
        // to fetch, and loadHistory turns 0 into 1.
        return new WinggzInfiniteScrollListener(1 * 10) {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                View firstVisibleView = listView.getChildAt(0);
                if (firstVisibleView != null) {
                    // Pull-to-refresh is enabled only while the first row is at the very top, so
                    // scrolling up inside the list isn't taken as a refresh gesture.
                    swipeRefreshLayout.setEnabled(listView.getFirstVisiblePosition() == 0
                            && listView.getChildAt(0).getTop() == 0);
                }
                boolean topRowVerticalPosition;
                topRowVerticalPosition = listView.getFirstVisiblePosition() == 0;
                if (topRowVerticalPosition && listView.getChildAt(0) != null) {
                    listView.getChildAt(0).getTop();
                }
            }

            @Override
            public void loadMore(int current_page, int totalItemsCount) {
                loadHistory(current_page);
            }
        };
    }

    /*getSingleDetails fetches the shop's current balance, name and mobile number.*/
    private void getSingleDetails() {
        // The result feeds the header and the amount returned by finishWithIntent.
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.GET_ALL_SHOP);
        customUrlBuilder.addParameter("shopId", getIntent().getStringExtra("User_ID"));

        JsonObjectRequest mJsonRequest = new JsonObjectRequest(Request.Method.GET, customUrlBuilder.getUrlWithParams(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                showApiError(response);
                Log.d("single_response_shop", "" + response);
                try {
                    JSONObject o = response.getJSONObject("data");
                    // The balance is parsed before any view changes, so a bad value leaves the
                    // whole header as it was; "150" is shown as "150.0" while amount keeps "150".
                    float f = Float.parseFloat(o.getString("balance"));
                    amountBalanceTv.setText(f + "");
                    amount = o.getString("balance");
                    String name = o.getString("shopName");
                    // The number from the server replaces the intent's number for later dial taps.
                    mobileNumber = o.getString("mobileNo");
                    nameShopTv.setText(name);
                    setNameOnShopTv(name);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        },
                error -> showServerError(error)
        ) {
            @Override
            public Map<String, String> getHeaders() {
                // A missing auth key is passed as null; a 401 reply is routed through
                // showServerError.
                String authKey = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
                return GetHeaderValue.getHeaderRequest(null,
                        null,
                        null,
                        authKey);
            }
        };
        volleySingleton.addToRequestQueue(mJsonRequest);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void goBack() {
        /*When opened from a notification, go to the home screen;
         * otherwise set the activity result and finish.
         * */
        if (getIntent().getBooleanExtra("fromNotification", false)) {
            // When opened from a notification there is no caller waiting for a result, so the app
            // goes home instead.
            NavigationHelper.gotoHomeActivityFromNotificationAndHomeScreenShortcut(getApplicationContext());
        } else {
            finishWithIntent();
        }
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
    }

    private void loadHistory(final int page) {
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.TXN_HISTORY);
        // Page 0 is sent as 1, so the first two loads can both request page 1; each page holds 10
        // rows, matching the threshold given to the scroll listener.
        customUrlBuilder.addParameter("pageNo", page == 0 ? Integer.toString(1) : Integer.toString(page));
        customUrlBuilder.addParameter("sizeLimit", String.valueOf(10));
        customUrlBuilder.addParameter("shopId", getIntent().getStringExtra("User_ID"));
        // Only transactions in SUCCESS status are requested.
        customUrlBuilder.addParameter("transaction_status", "" + ShopCustomerTransactionStatus.SUCCESS.value);
        JsonObjectRequest mJsonRequest = new JsonObjectRequest(Request.Method.GET, customUrlBuilder.getUrlWithParams(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                showApiError(response);
                try {
                    Log.d("json_transaction_resp", "" + response);
                    // The spinner stops and the layout shows even when "data" is null, in which
                    // case the current rows stay as they are.
                    swipeRefreshLayout.setRefreshing(false);
                    relativeLayout.setVisibility(View.VISIBLE);
                    if (!response.isNull("data")) {
                        JSONArray ja = response.getJSONArray("data");
                        getAllTxn(ja, page);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        },
                error -> {
                    // Errors also stop the spinner and show the layout, so the screen never stays
                    // hidden after a failed load.
                    swipeRefreshLayout.setRefreshing(false);
                    relativeLayout.setVisibility(View.VISIBLE);
                    showServerError(error);
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                String authKey = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
                return GetHeaderValue.getHeaderRequest(null,
                        null,
                        null,
                        authKey);
            }
        };
        volleySingleton.addToRequestQueue(mJsonRequest);
    }

    /**
     * Hides the content until the next history response and resets paging by replacing the scroll
     * listener.
     */
    private void refreshList() {
        relativeLayout.setVisibility(View.GONE);
        listView.setOnScrollListener(getNewOnScrollListener());
    }

    private void setNameOnShopTv(String shop_full_name) {
        // Names shorter than two characters leave the previous letter unchanged; "shop" shows "S".
        if (StringHelper.isStringNotEmptyOrNotNull(shop_full_name) && shop_full_name.length() > 1) {
            String firstAlphabetString = shop_full_name.substring(0, 1);
            firstLetterTv.setText(firstAlphabetString.toUpperCase());
        }
    }

    private void setValueInAdapter(List<TransactionHistoryGetSet> list, int page) {
        // Later pages were appended to transactionArrayList, the same list the adapter was built
        // with, so a change notification is enough to show them.
        if (page <= 1) {
            transactionHistoryAdapter = new TransactionHistoryAdapter(getApplicationContext(), list);
            listView.setAdapter(transactionHistoryAdapter);
        } else {
            if (transactionHistoryAdapter != null) transactionHistoryAdapter.notifyDataSetChanged();
        }
    }

    private void showServerError(VolleyError error) {
        NetworkResponse networkResponse = error.networkResponse;
        // Only HTTP 401 gets special handling; other failures and responses without a network
        // reply are left to the callers' spinner and visibility updates.
        if (networkResponse != null && networkResponse.statusCode == 401) {
            ServerAuthenticationErrorHandle.getError401.get401Error(MerchantCustomerHistoryActivity.this);
        }
    }

    public final AdapterView.OnItemClickListener itemListListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Row positions match transactionArrayList order because the adapter was built on that
            // list.
            final TransactionHistoryGetSet obj = transactionArrayList.get(position);
            final AlertDialog.Builder alert = new AlertDialog.Builder(MerchantCustomerHistoryActivity.this);
            View dialog = getLayoutInflater().inflate(R.layout.dialog_remark_or_bill, null);
            alert.setView(dialog);
            LinearLayout showBillLayout = dialog.findViewById(R.id.show_bill_lay);
            GridView billGridView = dialog.findViewById(R.id.bill_grid_view);
            // An empty bill list hides the bill section, though the dialog still opens because its
            // list isn't null.
            if (obj.getBillUrls() != null && !obj.getBillUrls().isEmpty()) {
                showBillLayout.setVisibility(View.VISIBLE);
                BillAdapter adapter = new BillAdapter(obj.getBillUrls());
                billGridView.setAdapter(adapter);
            } else {
                showBillLayout.setVisibility(View.GONE);
            }
            AlertDialog alertDialog = alert.create();

            billGridView.setOnItemClickListener((adapterView1, view1, position1, id1) -> {
                if (obj.getBillUrls() != null) {
                    ArrayList<String> urlList = obj.getBillUrls();
                    Intent imageActivity = new Intent(getApplicationContext(), ImageViewActivity.class);
                    imageActivity.putExtra("position", position1);
                    imageActivity.putStringArrayListExtra("billUrls", urlList);
                    // The intent is started from the application context, which has no task of its
                    // own, so NEW_TASK is set.
                    imageActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(imageActivity);
                }
            });
            // Rows whose bill list was never set open no dialog at all.
            if (obj.getBillUrls() != null) alertDialog.show();
        }
    };
}
