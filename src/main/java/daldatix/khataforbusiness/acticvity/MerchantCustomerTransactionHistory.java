/*
 * Shows one shop's balance and a paged list of its successful transactions. The header comes from
 * intent extras, and live data comes from two authenticated Volley GET requests. onCreate fills
 * the header, then getSingleDetails fetches the current balance while refreshList installs an
 * infinite-scroll listener whose loadMore calls loadHistory page by page. getAllTxn parses each
 * page's JSON into transactionArrayList, and setValueInAdapter either binds that list to a new
 * adapter (page 1) or signals it as changed. Leaving returns the caller's list position and the
 * fetched balance as the activity result.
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

import com.android.volley.AuthFailureError;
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

public class MerchantCustomerTransactionHistory extends CustomAppActivity {
    public ListView listView;
    public TextView amountBalance;
    public TransactionHistoryAdapter transactionHistoryAdapter;
    public VolleySingleton volleySingleton;
    /**
     * Shared by getAllTxn, setValueInAdapter and the item click listener. It is rebuilt on page 1
     * and appended to on later pages, so row position i is read as index i.
     */
    public List<TransactionHistoryGetSet> transactionArrayList;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Hidden while a page load is pending and shown again when loadHistory gets any response,
     * success or error.
     */
    public RelativeLayout relativeLayout;

    /**
     * Latest balance string from getSingleDetails. It stays null until that request succeeds, and
     * while null finishWithIntent leaves it out of the result.
     */
    public String amount = null;
    public SharedPreferences sharedPreferences;

    /**
     * Back goes through finishWithIntent so the caller still receives the position and balance
     * result.
     */
    @Override
    public void onBackPressed() {
        finishWithIntent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_customer_transaction_history);
        overridePendingTransition(R.anim.in_left, R.anim.in_right);

        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        sharedPreferences = getApplicationContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.transaction_details_title_text));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        CardView cardView = findViewById(R.id.ImageCardForFuture);
        relativeLayout = findViewById(R.id.relative_transaction_layout);
        // The cardColor extra must be a decimal integer string, because Integer.valueOf throws on
        // null or any other text and onCreate would stop here.
        cardView.setCardBackgroundColor(Integer.valueOf(getIntent().getStringExtra("cardColor")));


        ViewStub viewStub = findViewById(R.id.stub_merchant_transaction);

        ImageView imageView = findViewById(R.id.call_merchant);
        // The icon and the call button share one listener that dials the mobileNo extra.
        imageView.setOnClickListener(calllistner);

        swipeRefreshLayout = findViewById(R.id.pullToRefreshList);
        listView = findViewById(R.id.txn_history_list_vi);
        // ListView shows this stub in place of the rows while its adapter is null or empty.
        listView.setEmptyView(viewStub);


        TextView textViewFirstLetter = findViewById(R.id.first_letter1);
        Button btnCall = findViewById(R.id.call_Btn);
        btnCall.setOnClickListener(calllistner);


        TextView nameCustomer = findViewById(R.id.namee);
        amountBalance = findViewById(R.id.balance_amount);

        if (StringHelper.validateWithStringNull(getIntent().getStringExtra("customerName"))) {
            nameCustomer.setText("" + getIntent().getStringExtra("customerName"));
        } else {
            nameCustomer.setText("");
        }
        String balance = getIntent().getStringExtra("balance");
        // When the balance extra fails the check, 0 is shown until getSingleDetails replaces it.
        if (StringHelper.validateWithStringNull(balance)) {
            amountBalance.setText("" + balance);
        } else {
            amountBalance.setText("" + 0);
        }

        String customerName = nameCustomer.getText().toString();
        // The guard is needed because substring(0, 1) throws on an empty name; for "shop" the
        // badge shows "S".
        if (!customerName.isEmpty()) {
            textViewFirstLetter.setText(customerName.substring(0, 1).toUpperCase());
        }


        // The spinner starts at once and is stopped by getAllTxn or by either loadHistory
        // callback.
        swipeRefreshLayout.setRefreshing(true);
        // A pull swaps in a fresh scroll listener, so paging restarts from the listener's initial
        // state, and it refetches the balance.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(true);
            refreshList();
            getSingleDetails();
        });

        relativeLayout.setVisibility(View.GONE);
        // No page is requested directly here; loadHistory runs only from the listener's loadMore.
        refreshList();
        listView.setOnItemClickListener(itemListListener);
        getSingleDetails();
    }

    /**
     * Position i indexes transactionArrayList directly, so the adapter must show that list in the
     * same order. A dialog is built on every tap but shown only when the row has a bill list; a
     * non-null empty list hides the bill section yet still shows the dialog.
     */
    public AdapterView.OnItemClickListener itemListListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            TransactionHistoryGetSet transactionHistory = transactionArrayList.get(i);

            AlertDialog.Builder mBuilder = new AlertDialog.Builder(MerchantCustomerTransactionHistory.this);
            View mView = getLayoutInflater().inflate(R.layout.dialog_remark_or_bill, null);
            mBuilder.setView(mView);

            LinearLayout linearLayout = mView.findViewById(R.id.show_bill_lay);
            GridView gridView = mView.findViewById(R.id.bill_grid_view);

            if (transactionHistory.getBillUrls() != null && !transactionHistory.getBillUrls().isEmpty()) {
                linearLayout.setVisibility(View.VISIBLE);
                BillAdapter billAdapter = new BillAdapter(transactionHistory.getBillUrls());
                gridView.setAdapter(billAdapter);
            } else {
                linearLayout.setVisibility(View.GONE);
            }
            AlertDialog mDialog = mBuilder.create();


            // A thumbnail tap opens ImageViewActivity with the whole URL list and the tapped
            // index, so the viewer can start on that bill.
            gridView.setOnItemClickListener((adapterView1, view1, i1, l1) -> {
                if (transactionHistory.getBillUrls() != null) {
                    ArrayList<String> billUrls = transactionHistory.getBillUrls();
                    Intent i11 = new Intent(getApplicationContext(), ImageViewActivity.class);
                    i11.putExtra("position", i1);
                    i11.putStringArrayListExtra("billUrls", billUrls);
                    i11.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i11);
                }
            });

            if (transactionHistory.getBillUrls() != null) {
                mDialog.show();
            }


        }
    };
    public View.OnClickListener calllistner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + getIntent().getStringExtra("mobileNo")));
            startActivity(intent);
        }
    };

    /**
     * A page number of 1 or less starts a new list, and later pages append to the existing one, so
     * a page-1 load must come first. If amount, balance or time is missing or not numeric, that
     * row throws inside the try and is skipped silently, while the rest of the page is kept.
     */
    private void getAllTxn(JSONArray jsonArray, int appendPage) {
        if (appendPage <= 1) {
            transactionArrayList = new ArrayList<>();
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                TransactionHistoryGetSet ac = new TransactionHistoryGetSet();
                ac.setAmount(Float.parseFloat(jsonObject.getString("amount")));
                ac.setxBalance(Float.parseFloat(jsonObject.getString("balance")));
                ac.setxTime(jsonObject.getString("time"));

                // Bill URLs are set only when the key holds a non-null array; otherwise
                // setBillUrls is not called for this row.
                if (!jsonObject.isNull("billUrls")) {
                    JSONArray jsonBillUrlArray = jsonObject.getJSONArray("billUrls");
                    if (jsonBillUrlArray != null) {
                        ArrayList<String> billUrls = new ArrayList<>();
                        for (int j = 0; j < jsonBillUrlArray.length(); j++) {
                            billUrls.add(jsonBillUrlArray.getString(j));
                        }
                        Log.d("billMerchantTransaction", "" + billUrls);
                        ac.setBillUrls(billUrls);
                    }
                }

                // The remark is blanked when it equals "null" in any case or is a substring of
                // "null". For example, "", "nu" and "ll" all become "", while "paid cash" is kept.
                // A missing remark key throws, and the whole row is skipped.
                if (!"null".equalsIgnoreCase(jsonObject.getString("remark")) && !"null".contains(jsonObject.getString("remark"))) {
                    ac.setRemark(jsonObject.getString("remark"));
                } else {
                    ac.setRemark("");
                }
                transactionArrayList.add(ac);

            } catch (Exception ignored) {
            }

        }
        // Runs once per page after all rows are parsed, then stops the refresh spinner.
        setValueInAdapter(transactionArrayList, appendPage);
        swipeRefreshLayout.setRefreshing(false);
    }


    /**
     * The caller gets back its own position extra (0 if absent) and, if fetched, the live balance,
     * so it can update that row.
     */
    private void finishWithIntent() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("position", getIntent().getIntExtra("position", 0));
        if (amount != null)
            returnIntent.putExtra("amount", amount);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
    }

    /**
     * Each call builds a new listener, and refreshList installs it on every pull.
     */
    private AbsListView.OnScrollListener getNewOnScrollListener() {
        return new WinggzInfiniteScrollListener(10) {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                if (listView.getChildAt(0) != null) {
                    // Pull-to-refresh is allowed only when the first row sits at the very top, so
                    // a downward drag mid-list scrolls the list instead of refreshing.
                    swipeRefreshLayout.setEnabled(listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() == 0);
                }

                if (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0) != null) {
                    listView.getChildAt(0).getTop();
                }
            }

            @Override
            public void loadMore(int page, int totalItemsCount) {
                loadHistory(page);
            }
        };
    }

    /**
     * Fetches the shop record by the User_ID extra and shows its balance. The text shows the float
     * form, so "250" becomes "250.0", while amount keeps the raw string. If the data object is
     * missing or the balance is not numeric, the exception is caught and the old text stays.
     */
    private void getSingleDetails() {
        CustomUrlBuilder urlBuilder = new CustomUrlBuilder();
        urlBuilder.setUrl(ServiceApi.GET_ALL_SHOP);
        urlBuilder.addParameter("shopId", getIntent().getStringExtra("User_ID"));
        String url = urlBuilder.getUrlWithParams();
        JsonObjectRequest json_obj_req = new JsonObjectRequest(Request.Method.GET, url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        showApiError(response);
                        Log.d("single_response_shop", "" + response);
                        try {
                            JSONObject jsonObject = response.getJSONObject("data");


                            float amount = Float.parseFloat(jsonObject.getString("balance"));
                            amountBalance.setText("" + amount);
                            MerchantCustomerTransactionHistory.this.amount = jsonObject.getString("balance");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showServerError(error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The auth key is read from the app's preferences when the request is sent; it is
                // null when none has been stored.
                return GetHeaderValue.getHeaderRequest(null, null, null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(json_obj_req);
    }

    /**
     * Requests one page of ten successful transactions for this shop. Page 0 is sent as page 1,
     * and the same appendPage value later decides whether getAllTxn replaces or appends.
     */
    private void loadHistory(final int appendPage) {
        CustomUrlBuilder urlBuilder = new CustomUrlBuilder();
        urlBuilder.setUrl(ServiceApi.TXN_HISTORY);
        urlBuilder.addParameter("pageNo", appendPage == 0 ? Integer.toString(1) : Integer.toString(appendPage));
        urlBuilder.addParameter("sizeLimit", String.valueOf(10));
        urlBuilder.addParameter("shopId", getIntent().getStringExtra("User_ID"));
        urlBuilder.addParameter("transaction_status", "" + ShopCustomerTransactionStatus.SUCCESS.value);
        String url = urlBuilder.getUrlWithParams();

        JsonObjectRequest json_obj_req = new JsonObjectRequest(Request.Method.GET, url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        showApiError(response);
                        try {
                            Log.d("json_transaction_resp", "" + response);
                            swipeRefreshLayout.setRefreshing(false);
                            relativeLayout.setVisibility(View.VISIBLE);
                            // A null data field leaves the list untouched, though the spinner has
                            // already been stopped above.
                            if (!response.isNull("data")) {
                                JSONArray jsonArray = response.getJSONArray("data");
                                getAllTxn(jsonArray, appendPage);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        swipeRefreshLayout.setRefreshing(false);
                        relativeLayout.setVisibility(View.VISIBLE);
                        showServerError(error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Same header building as getSingleDetails, with the stored auth key read at send
                // time.
                return GetHeaderValue.getHeaderRequest(null, null, null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(json_obj_req);
    }

    /**
     * Only an HTTP 401 that carries a response is handled, through the shared authentication
     * handler. Other failures, including those with no response such as timeouts, get no handling
     * here.
     */
    private void showServerError(VolleyError volleyError) {
        NetworkResponse networkResponse = volleyError.networkResponse;
        if (networkResponse != null) {
            if (networkResponse.statusCode == 401) {
                ServerAuthenticationErrorHandle.getError401.get401Error(MerchantCustomerTransactionHistory.this);
            }
        }
    }

    /**
     * Hides the list container until the next response and installs a new infinite-scroll
     * listener.
     */
    private void refreshList() {
        relativeLayout.setVisibility(View.GONE);
        listView.setOnScrollListener(getNewOnScrollListener());
    }

    /**
     * A page number of 1 or less binds a new adapter over the list. Later pages only call
     * notifyDataSetChanged on the existing adapter, and nothing happens if no adapter was bound
     * yet.
     */
    private void setValueInAdapter(List<TransactionHistoryGetSet> transactionArrayList2, int appendPage) {
        if (appendPage <= 1) {
            transactionHistoryAdapter = new TransactionHistoryAdapter(getApplicationContext(), transactionArrayList2);
            listView.setAdapter(transactionHistoryAdapter);
        } else {
            if (transactionHistoryAdapter != null) {
                transactionHistoryAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow finishes the same way as Back.
        if (id == android.R.id.home) {
            finishWithIntent();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a screen view under this activity's name through the base-class helper on every
        // resume.
        CustomAppActivity.trackScreenView("MerchantCustomerTransactionHistory");
    }
}
