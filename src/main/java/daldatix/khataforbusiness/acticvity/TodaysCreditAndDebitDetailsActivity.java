/*
 * Shows a paged list of today's successful transactions of one type, loaded from the server as the
 * user scrolls. The list view's scroll listener calls loadMore with a page number, which builds
 * today's date and sends a GET request for that page. The response handler parses the data array
 * into TransactionDetails objects, either starting a new list for page 1 or appending to the
 * shared list for later pages. It then either attaches a new inner adapter or tells the existing
 * one to redraw. The inner adapter binds each entry to a row, showing the name initial, mobile,
 * time, coloured amount and bill/remark markers.
 */
package daldatix.khataforbusiness.acticvity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.constants.ShopCustomerTransactionStatus;
import daldatix.khataforbusiness.custom.BackgroundUtils;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.custom.WinggzInfiniteScrollListener;
import daldatix.khataforbusiness.response.TransactionDetails;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.MyApplication;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.ViewConstant;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TodaysCreditAndDebitDetailsActivity extends CustomAppActivity {

    public ListView listViewTxn;
    /**
     * Shared between getAllTxn and the adapter: the adapter keeps this same list object, so
     * entries appended for later pages show after notifyDataSetChanged without building a new
     * adapter.
     */
    public List<TransactionDetails> transactionDetailses;

    /**
     * Today's date as text, refreshed by settingDefaultDate before each page request and sent as
     * both startDate and endDate.
     */
    public String formattedDate;
    /**
     * Background colours for the initial-letter cards; getView picks from it by row position
     * modulo 6.
     */
    public List<Integer> colorArray;
    public SharedPreferences sharedPreferences;
    public RecentTransactionsListAdaptor recentTranasactionAdapter;
    public VolleySingleton volleySingleton;
    public RelativeLayout relativeLayout;
    public ProgressBar progressbar;

    /**
     * Closes the screen with the same exit animation used by back and Up.
     */
    public View.OnClickListener back_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            finish();
            overridePendingTransition(R.anim.out_left, R.anim.out_right);

        }
    };


    @Override
    public void onBackPressed() {

        // Finishes first so the exit animation set on the next line applies to this activity's
        // close.
        finish();
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
        super.onBackPressed();
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_todays_credit_and_debit_details_new);
        overridePendingTransition(R.anim.in_left, R.anim.in_right);

        if (getSupportActionBar() != null) {

            // The "statValue" extra carries a string resource id used as the action bar title; it
            // defaults to 0 when the extra is absent.
            int titleResId= getIntent().getIntExtra("statValue",0);
            getSupportActionBar().setTitle(titleResId);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        sharedPreferences = (getApplicationContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE));
        colorArray = BackgroundUtils.getColorArray(MyApplication.getAppContext());

        // The stub is set as the list's empty view below, so it shows while the adapter has no
        // rows or none is set.
        ViewStub stub = findViewById(R.id.stub_today_transaction);
        progressbar = findViewById(R.id.progressbar_today_transactions);
        progressbar.setVisibility(View.VISIBLE);
        listViewTxn = findViewById(R.id.txn_list);
        relativeLayout = findViewById(R.id.card_v_transactionss);
        progressbar.setVisibility(View.VISIBLE);
        // No request is sent from onCreate itself; pages are requested only from loadMore of this
        // listener.
        listViewTxn.setOnScrollListener(getNewOnScrollListener());
        listViewTxn.setEmptyView(stub);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();

            overridePendingTransition(R.anim.out_left, R.anim.out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        trackScreenView(TodaysCreditAndDebitDetailsActivity.class.getSimpleName());
    }


    /**
     * Builds the request URL with page number, a page size of 15, the success status and the
     * transaction type; the dates are added only when non-null. pageNo is final because the
     * response listener passes it on to getAllTxn.
     */
    private void geTxnList(String startDate, String endDate, int transactionType, final int pageNo) {
        CustomUrlBuilder builder = new CustomUrlBuilder();

        builder.setUrl(ServiceApi.ALL_TXN);

        builder.addParameter("pageNo", Integer.toString(pageNo));
        // 15 matches the threshold given to the scroll listener, so each page holds at most the
        // number of rows one load-more step expects.
        builder.addParameter("sizeLimit", Integer.toString(15));

        builder.addParameter("transaction_status", ShopCustomerTransactionStatus.SUCCESS.value + "");
        if (startDate != null) {
            builder.addParameter("startDate", startDate);
        }
        if (endDate != null) {
            builder.addParameter("endDate", endDate);
        }
        builder.addParameter("transactionType", Integer.toString(transactionType));

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                builder.getUrlWithParams(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The spinner is hidden on both success and error, so it disappears once
                        // the first response of any kind arrives.
                        progressbar.setVisibility(View.GONE);
                        Log.d("reponseTxn", response + "");

                        // Each response goes to showApiError before its own status is checked, so
                        // error bodies are handled there even when no rows are parsed.
                        showApiError(response);

                        try {
                            // statusCode is compared as text, so the server value must read
                            // exactly "200", ignoring case; any other value or a null data field
                            // leaves the list as it was.
                            if ("200".equalsIgnoreCase(response.getString("statusCode"))) {
                                if (!response.isNull("data")) {
                                    relativeLayout.setVisibility(View.VISIBLE);
                                    JSONArray dataArray = response.getJSONArray("data");
                                    getAllTxn(dataArray, pageNo);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressbar.setVisibility(View.GONE);
                showServerError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Only the stored auth key is passed to the header builder; if no key is saved the
                // null default is passed on.
                return GetHeaderValue.getHeaderRequest(null, null, null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        // A 20 second timeout with zero retries means a failed or slow request is not resent, and
        // the next attempt comes only from another loadMore.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        volleySingleton.addToRequestQueue(jsonObjectRequest);

    }


    /**
     * Page 1 or lower starts a fresh list, later pages append to it. For example, a first page of
     * 15 entries followed by a second of 10 leaves 25 entries.
     */
    private void getAllTxn(JSONArray jsonArray, int pageNo) {
        TransactionDetails transactionDetails;
        if (pageNo <= 1)
            transactionDetailses = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonobject = null;
            try {
                jsonobject = jsonArray.getJSONObject(i);
                transactionDetails = new TransactionDetails();
                transactionDetails.setCustomerName(jsonobject.getString("name"));
                transactionDetails.setMoney(jsonobject.getString("amount"));
                transactionDetails.setTime(jsonobject.getString("time"));
                transactionDetails.setMobile(jsonobject.getString("mobileNo"));
                transactionDetails.setRemark(jsonobject.getString("remark"));
                transactionDetails.setTxnNumber(jsonobject.getString("transactionNo"));
                // If no first page has arrived, the list is still null, so entries from later
                // pages are dropped here rather than added.
                if (transactionDetailses != null)
                    transactionDetailses.add(transactionDetails);
            } catch (Exception e) {

            }
        }
        // Called even when every entry was skipped, so the adapter is rebuilt or refreshed after
        // each parsed page.
        setValueInAdapter(transactionDetailses, pageNo);
    }

    private AbsListView.OnScrollListener getNewOnScrollListener() {
        // The page number reaches loadMore from this listener; the date is recomputed on every
        // call, so a page loaded after midnight asks for the new day.
        return new WinggzInfiniteScrollListener(15) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                settingDefaultDate();
                // The "typeValue" extra selects the transaction type and defaults to 0; the same
                // date is sent as start and end so only one day is queried.
                geTxnList(formattedDate, formattedDate, getIntent().getIntExtra("typeValue",0), page);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // check if the list is scrolled to the very top; nothing is done in that case
                if (listViewTxn.getFirstVisiblePosition() == 0
                        && listViewTxn.getChildAt(0) != null
                        && listViewTxn.getChildAt(0).getTop() == 0) {
                }
            }
        };
    }

    private void setValueInAdapter(List<TransactionDetails> transactionDetailses, int pageNo) {

        // A first page creates an adapter over the shared list and attaches it. Later pages only
        // notify, which is enough because the adapter holds the same list that was just appended
        // to.
        if (transactionDetailses != null && pageNo <= 1) {

            recentTranasactionAdapter = new RecentTransactionsListAdaptor(transactionDetailses, getApplicationContext());

            listViewTxn.setAdapter(recentTranasactionAdapter);
        } else {
            if (recentTranasactionAdapter != null)
                recentTranasactionAdapter.notifyDataSetChanged();
        }
    }


    private void settingDefaultDate() {


        final Calendar calendar = Calendar.getInstance();
        // Locale.ENGLISH keeps the digits and format fixed regardless of device locale; the
        // pattern yields day-month-year with two-digit day and month.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        formattedDate = format.format(calendar.getTime());

    }

    private void showServerError(VolleyError error) {
        NetworkResponse networkResponse = error.networkResponse;
        // Only a 401 reply is acted on; other failures, including ones with no network response,
        // just leave the spinner hidden.
        if (networkResponse != null && networkResponse.statusCode == 401) {
            ServerAuthenticationErrorHandle.getError401.get401Error(getApplicationContext());
        }
    }


    /**
     * Wraps the list passed in without copying it, so getCount and getView always reflect its
     * current contents.
     */
    public class RecentTransactionsListAdaptor extends BaseAdapter {
        public List<TransactionDetails> transactionDetailses1;
        public Context context;

        public RecentTransactionsListAdaptor(List<TransactionDetails> transactionDetailses1, Context context) {

            this.transactionDetailses1 = transactionDetailses1;
            this.context = context;
        }

        @Override
        public int getCount() {
            return transactionDetailses1.size();
        }

        @Override
        public Object getItem(int position) {
            return transactionDetailses1.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the position of the first entry equal to the item at this position.
            return transactionDetailses1.indexOf(getItem(position));
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled row when given one, so every view state set below must be reset on
            // each call rather than only on inflate.
            View row = view;
            if (row == null) {
                row = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.transactions_lists_new_item, viewGroup, false);
            }

            TextView txn_user_name, userName, txn_mobile, txn_time, txn_money;
            RelativeLayout remarkLayout;
            ImageView add_remark;
            TextView remark_tv;
            ImageView show_bill_btn;
            ImageView billStatus, remarkStatus;
            ImageView bill_upload_btn;
            final CardView firstLetterView;
            ImageView deleteImg;

            deleteImg = row.findViewById(R.id.delete_transaction_img);
            deleteImg.setVisibility(View.GONE);
            bill_upload_btn = row.findViewById(R.id._bill_upload_btn);
            txn_user_name = row.findViewById(R.id.txn_user_name);
            userName = row.findViewById(R.id.userName);
            txn_mobile = row.findViewById(R.id.txn_mobile);
            txn_time = row.findViewById(R.id.txn_time);
            txn_money = row.findViewById(R.id.txn_money);
            remarkLayout = row.findViewById(R.id.remark_lyt);
            add_remark = row.findViewById(R.id.add_remark);
            remark_tv = row.findViewById(R.id.remark_tv);
            show_bill_btn = row.findViewById(R.id.show_bill_btn);
            billStatus = row.findViewById(R.id.billStatus);
            remarkStatus = row.findViewById(R.id.remarkStatus);
            firstLetterView = row.findViewById(R.id.card_first_letter);

            // The delete, upload, show-bill and remark controls are hidden on every bind, so a
            // recycled row never keeps them visible.
            bill_upload_btn.setVisibility(View.GONE);
            show_bill_btn.setVisibility(View.GONE);
            remark_tv.setVisibility(View.GONE);
            remarkLayout.setVisibility(View.GONE);
            add_remark.setVisibility(View.GONE);


            final TransactionDetails singleItem = transactionDetailses1.get(i);


            {

                String url = null;
                url = singleItem.getImageUrl();
                // The bill marker shows only when the image URL is non-null and is not the literal
                // text "null" in any case.
                if (url != null) {
                    if (!"null".equalsIgnoreCase(url)) {
                        billStatus.setVisibility(View.VISIBLE);

                    } else {
                        billStatus.setVisibility(View.GONE);
                    }
                } else {
                    billStatus.setVisibility(View.GONE);
                }

                String remark = null;
                remark = singleItem.getRemark();
                if (remark != null) {
                    // A remark counts only when it is non-empty and not the text "null"; an empty
                    // string hides the marker just like a null.
                    if (!"null".equalsIgnoreCase(remark) && remark.length() > 0) {

                        remarkStatus.setVisibility(View.VISIBLE);
                    } else {
                        remarkStatus.setVisibility(View.GONE);
                    }
                } else {
                    remarkStatus.setVisibility(View.GONE);
                }


                int colorPos = 0;
                // Colours cycle by position: row 0 uses index 0, row 6 wraps back to index 0, and
                // row 7 uses index 1.
                colorPos = i % 6;


                Log.d("colorvalue=", "fdsfsad" + colorArray.get(colorPos));
                firstLetterView.setCardBackgroundColor(colorArray.get(colorPos));
                // Shows the first character of the name as the card's letter, or nothing when the
                // name is empty.
                txn_user_name.setText(singleItem.getCustomerName().isEmpty() ? "" : singleItem.getCustomerName().substring(0, 1));
                userName.setText(singleItem.getCustomerName());

                String mobile = singleItem.getMobile();
                // Mobile and time below follow the same rule: null or the text "null" shows as
                // blank instead of being printed.
                if (mobile != null) {
                    if (!"null".equalsIgnoreCase(mobile)) {
                        txn_mobile.setText(mobile);
                    } else {
                        txn_mobile.setText("");
                    }
                } else {
                    txn_mobile.setText("");
                }

                String time = singleItem.getTime();
                if (time != null) {
                    if (!"null".equalsIgnoreCase(time)) {
                        txn_time.setText(time);
                    } else {
                        txn_time.setText("");
                    }
                } else {
                    txn_time.setText("");
                }

                // A "null" amount is blanked. Otherwise the text is parsed: a value above 0 is
                // shown in the credit green, while zero or a negative value gets the red colour,
                // with the rupee sign prefixed in both cases.
                if ("null".equalsIgnoreCase(singleItem.getMoney())) {
                    txn_money.setText("");
                } else if (Double.parseDouble(singleItem.getMoney()) > 0) {

                    txn_money.setText(ViewConstant.INDIAN_RUPEE + " " + singleItem.getMoney());
                    txn_money.setTextColor(context.getResources().getColor(R.color.green_credit));
                } else {
                    txn_money.setText(ViewConstant.INDIAN_RUPEE + " " + singleItem.getMoney());
                    txn_money.setTextColor(context.getResources().getColor(R.color.red_custom));
                }


            }

            return row;
        }


    }

}
