/*
 * Shows a customer's transactions in a paged list fetched over HTTP, with a popup to filter by
 * type and a checkbox row that switches between a status-filtered list and an unfiltered one. Each
 * filter change goes through refreshList, which clears the rows, bumps listGeneration and installs
 * a fresh infinite-scroll listener whose loadMore calls getCustomerTransactions for each page.
 * Responses land in populateInListView, which rebuilds the adapter on page 1 and appends on later
 * pages. Tapping a row opens a detail activity, and onActivityResult either patches that row in
 * place or reloads the whole list. Closing goes through the host activity's Result callback.
 */
package daldatix.khataforbusiness.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.acticvity.TransactionListExplainationActivity;
import daldatix.khataforbusiness.adapter.TransactionAdapter;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.constants.ShopCustomerTransactionStatus;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.custom.WinggzInfiniteScrollListener;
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

public class TransactionListFragment extends Fragment
{
    public RelativeLayout sortRelativeTransaction, showRelativeDeletedLayout, relTransaction;

    public ListView listView;

    public ProgressBar progressBar;

    /**
     * Host activity, cast in onAttach; every close path calls onNegativeResult on it.
     */
    public Result result;

    public ImageView collapseTransactionFragmentImg, backImg;

    public TransactionAdapter mAdapter;

    public TextView textView;

    public CheckBox checkBox;

    /**
     * Backing list shared with mAdapter; page 1 replaces it, later pages append to it, and row
     * clicks and onActivityResult index into it by position.
     */
    public List<TransactionDetails> transactionDetailsList;

    /**
     * True means requests add a transaction_status filter for SUCCESS; it starts true, so the
     * first load is filtered.
     */
    public boolean flagForDeleteTransactionShown = true;

    /**
     * Null sends no transactionType parameter; the credit item sets 1 and the debit item sets 2.
     */
    public Integer transactionType = null;

    public VolleySingleton volleySingleton;

    public SharedPreferences sharedPreferences;

    /**
     * Incremented by each refreshList; a response is used only if it still matches the value
     * captured when its request was built, so pages from an earlier filter are dropped.
     */
    private int listGeneration = 0;

    /**
     * Implemented by the host activity to learn when this fragment closes.
     */
    public interface Result
    {
        void onPositiveResult(int result);
        void onNegativeResult();
    }

    /**
     * If the activity does not implement Result, the cast fails and is rethrown with a message
     * naming the activity.
     */
    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);

        Activity activity = null;

        if(context instanceof Activity)
        {
            activity = (Activity) context;
        }

        try
        {
            result = (Result) activity;
        }catch(ClassCastException e){throw new ClassCastException(activity.toString()+" must implement ResultListener");}
    }

    /**
     * Keeps sharedPreferences unset when no activity is attached, and getHeaders later reads the
     * auth key from it.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.transaction_list_fragment, container, false);

        volleySingleton = VolleySingleton.getInstance(getActivity());

        if(getActivity()!=null) sharedPreferences = getActivity().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);

        setHasOptionsMenu(true);

        layoutSettings(view);

        listeners();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if(getView() == null) return;

        getView().setFocusableInTouchMode(true);

        getView().requestFocus();

        // The view has focus, so the hardware back key reaches this listener; on release it pops
        // the fragment, informs the host and consumes the event by returning true.
        getView().setOnKeyListener((v, keyCode, event) ->
        {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
            {
                if(isAdded() && getActivity()!=null)
                {
                    getActivity().getSupportFragmentManager().popBackStack();
                }

                result.onNegativeResult();

                if(getActivity()!=null && getActivity().getActionBar() != null)
                {
                    getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
                }

                return true;
            }
            return false;
        });
    }

    private void layoutSettings(View view)
    {
        sortRelativeTransaction = view.findViewById(R.id.sort_relative_transaction);

        showRelativeDeletedLayout = view.findViewById(R.id.relative_show_deleted_layout);

        textView = view.findViewById(R.id.text_view_transacion_delete);

        checkBox = view.findViewById(R.id.show_deleted_txn_chk_box);

        // The checkbox only shows state; clicks go to the surrounding row, which toggles it in
        // code.
        checkBox.setClickable(false);

        collapseTransactionFragmentImg = view.findViewById(R.id.collapse_transaction_fragment_img);

        backImg = view.findViewById(R.id.back_arrow_transaction_list);

        relTransaction = view.findViewById(R.id.relative_transaction);

        progressBar = view.findViewById(R.id.progress_transactions);

        listView = view.findViewById(R.id.customer_transaction_list);

        ViewStub viewStub = view.findViewById(R.id.view_stub_transactions);

        // The stub is shown by the ListView whenever the adapter is empty.
        listView.setEmptyView(viewStub);

        // Stays disabled until the first response or error, so the filter cannot be toggled before
        // any load completes.
        showRelativeDeletedLayout.setEnabled(false);
    }

    private void listeners()
    {
        sortRelativeTransaction.setOnClickListener(this::openPopupMenu);

        showRelativeDeletedLayout.setOnClickListener(v ->
        {
            FirebaseEvent.setFirebaseEvent("ViewType", "layout", "SHOW_DELETED_TRANSACTION", getActivity());

            // Reads the state before toggling, so the flag takes the old value: unchecked means
            // false, the box becomes checked, and refreshList(false) loads without the status
            // filter; a second click passes true and filters again.
            flagForDeleteTransactionShown = checkBox.isChecked();

            checkBox.setChecked(!flagForDeleteTransactionShown);

            // Re-enabled by the response or error handler of the next request.
            showRelativeDeletedLayout.setEnabled(false);

            refreshList(flagForDeleteTransactionShown);

            if (checkBox.isChecked())
            {
                textView.setTextColor(getResources().getColor(R.color.logocolor));
            }
            else
            {
                textView.setTextColor(getResources().getColor(R.color.black_87));
            }
        });

        collapseTransactionFragmentImg.setOnClickListener(view ->
        {
            result.onNegativeResult();

            if(getActivity()!=null) getActivity().getSupportFragmentManager().popBackStack();
        });

        backImg.setOnClickListener(view ->
        {
            result.onNegativeResult();

            if(getActivity()!=null) getActivity().getSupportFragmentManager().popBackStack();
        });

        // Starts the first load, using the initial flag value of true.
        refreshList(flagForDeleteTransactionShown);

        // The size check guards against a click on a position that the list no longer holds after
        // a refresh has cleared it.
        listView.setOnItemClickListener((parent, view, position, id) ->
        {
            if(getActivity()!=null && transactionDetailsList!=null && transactionDetailsList.size()>position)
            {
                TransactionDetails transactionDetails = transactionDetailsList.get(position);

                Intent intent = new Intent(getActivity(), TransactionListExplainationActivity.class);

                intent.putExtra("txnId", transactionDetails.getTxnNumber());

                // The position is returned by the detail screen and used in onActivityResult to
                // find which row to update.
                intent.putExtra("position", position);

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // Request code 65 is the value onActivityResult checks after masking.
                startActivityForResult(intent, 65);
            }
        });
    }

    private void openPopupMenu(View v)
    {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(v.getContext(), R.style.MyPopupMenu);

        final PopupMenu popup = new PopupMenu(wrapper, v);

        popup.inflate(R.menu.transaction_sort_menu);

        // Each item dismisses the popup and triggers a reload; "all" clears the type filter but
        // does not disable the sort control.
        popup.setOnMenuItemClickListener(menuItem ->
        {
            switch (menuItem.getItemId())
            {
                case R.id.credit_menu_item:

                    popup.dismiss();

                    creditMenuRefreshList();

                    break;

                case R.id.debit_menu_item:

                    popup.dismiss();

                    debitMenuRefreshList();

                    break;

                case R.id.all_menu_item:

                    popup.dismiss();

                    transactionType = null;

                    refreshList(flagForDeleteTransactionShown);

                    break;
            }
            return true;
        });

        popup.show();
    }

    /**
     * Disables the sort control until the request finishes, which stops a second filter change
     * while this one is loading.
     */
    private void creditMenuRefreshList()
    {
        sortRelativeTransaction.setEnabled(false);

        transactionType = 1;

        refreshList(flagForDeleteTransactionShown);
    }

    private void debitMenuRefreshList()
    {
        sortRelativeTransaction.setEnabled(false);

        transactionType = 2;

        refreshList(flagForDeleteTransactionShown);
    }

    /**
     * The parameter is passed through to each page request as the status filter flag.
     */
    private void refreshList(boolean checkBox)
    {
        if(transactionDetailsList!=null)
        {
            // Clearing and notifying removes the old rows at once instead of leaving them visible
            // while the new first page loads.
            transactionDetailsList.clear();

            if(mAdapter!=null) mAdapter.notifyDataSetChanged();

            listView.requestLayout();
        }

        listGeneration++;

        // Hidden until a response or error makes it visible again.
        relTransaction.setVisibility(View.GONE);

        // A new listener instance starts its paging state over; its loadMore callback is the only
        // path here that fetches pages.
        listView.setOnScrollListener(getNewOnScrollListener(checkBox));
    }

    /**
     * The flag is captured by the listener, so every page it loads uses the filter in force when
     * refreshList ran.
     */
    private AbsListView.OnScrollListener getNewOnScrollListener(boolean flagForDeleteTransaction)
    {
        return new WinggzInfiniteScrollListener(10)
        {
            @Override
            public void loadMore(int page, int totalItemsCount)
            {
                loadCustomerTransactions(TransactionListFragment.this, page, flagForDeleteTransaction);
            }
        };
    }

    public static void loadCustomerTransactions(TransactionListFragment transactionListFragment, int page, boolean flagForDeleteTransaction)
    {
        transactionListFragment.getCustomerTransactions(page, flagForDeleteTransaction);
    }

    /**
     * Builds a GET URL with optional uid, status and type filters plus pageNo and a page size of
     * 25. Both callbacks hide the progress bar and re-enable the controls.
     */
    private void getCustomerTransactions(int pageNo, boolean checkBox)
    {
        progressBar.setVisibility(View.VISIBLE);

        CustomUrlBuilder transactionUrlBuilder = new CustomUrlBuilder();

        transactionUrlBuilder.setUrl(ServiceApi.CUSTOMER_TRANSACTIONS);

        // Without a UiD argument the request carries no uid parameter.
        if(getArguments() != null && getArguments().getString("UiD")!=null)
        {
            String id = getArguments().getString("UiD");

            transactionUrlBuilder.addParameter("uid", id);
        }

        if(checkBox)
        {
            String transactionStatus = "" + ShopCustomerTransactionStatus.SUCCESS.value;

            transactionUrlBuilder.addParameter("transaction_status", transactionStatus);
        }

        if(transactionType != null)
        {
            transactionUrlBuilder.addParameter("transactionType", "" + transactionType);
        }

        transactionUrlBuilder.addParameter("pageNo", Integer.toString(pageNo));

        transactionUrlBuilder.addParameter("sizeLimit", Integer.toString(25));

        // Captured per request; if refreshList runs before this response arrives, listGeneration
        // moves ahead and the data is ignored, though the UI controls are still re-enabled.
        final int requestGeneration = listGeneration;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, transactionUrlBuilder.getUrlWithParams(), null, object ->
        {
            progressBar.setVisibility(View.GONE);

            relTransaction.setVisibility(View.VISIBLE);

            showRelativeDeletedLayout.setEnabled(true);

            sortRelativeTransaction.setEnabled(true);

            Log.d("reponseTxnFrag",""+object);

            try
            {
                // A null or missing data field leaves the list unchanged.
                if(!object.isNull("data") && requestGeneration == listGeneration)
                {
                    JSONArray jsonArray = object.getJSONArray("data");

                    populateInListView(pageNo, jsonArray);
                }
            }catch(Exception e){e.printStackTrace();}

        }, error ->
        {
            sortRelativeTransaction.setEnabled(true);

            showRelativeDeletedLayout.setEnabled(true);

            relTransaction.setVisibility(View.VISIBLE);

            progressBar.setVisibility(View.GONE);

            showServerError(error);
        })
        {
            @Override
            public Map<String,String> getHeaders()
            {
                // Only the auth key is passed for the headers; the other three arguments are null.
                return GetHeaderValue.getHeaderRequest(null, null, null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };

        // A 25000 ms initial timeout, at most 2 retries, and a backoff multiplier of 2.0 applied
        // to the timeout on each retry.
        request.setRetryPolicy(new DefaultRetryPolicy(25000, 2, 2.0F));

        volleySingleton.addToRequestQueue(request);
    }

    /**
     * Converts each JSON entry into a TransactionDetails. For example, page 1 creates a new list
     * and adapter, while page 2 adds to the same list and only notifies the adapter.
     */
    private void populateInListView(int pageNo, JSONArray jsonArray)
    {
        if(pageNo<=1) transactionDetailsList = new ArrayList<>();

        // Each entry has its own try block, so an entry missing a required key such as name,
        // amount, time, balance, remark or transactionNo is skipped and the rest are still added.
        for(int i=0; i<jsonArray.length(); i++)
        {
            try
            {
                JSONObject textResponse = jsonArray.getJSONObject(i);

                TransactionDetails transactionDetails = new TransactionDetails();

                transactionDetails.setCustomerName(textResponse.getString("name"));

                transactionDetails.setMoney(textResponse.getString("amount"));

                transactionDetails.setTime(textResponse.getString("time"));

                transactionDetails.setBalance(textResponse.getString("balance"));

                transactionDetails.setRemark(textResponse.getString("remark"));

                // shopUserTransactionDetails, billUrls and status are optional and are set only
                // when present.
                if(textResponse.has("shopUserTransactionDetails"))
                {
                    transactionDetails.setShopUserTransactionDetails(textResponse.getJSONObject("shopUserTransactionDetails"));
                }

                if(!textResponse.isNull("billUrls"))
                {
                    JSONArray jsonArray1 = textResponse.getJSONArray("billUrls");

                    if(jsonArray1!=null)
                    {
                        ArrayList<String> billImgUrlList = new ArrayList<>();

                        for(int i1=0; i1<jsonArray1.length(); i1++)
                        {
                            String imageUrl = jsonArray1.getString(i1);

                            billImgUrlList.add(imageUrl);
                        }

                        Log.d("billUrlsTransactionAll",""+billImgUrlList);

                        transactionDetails.setBillUrls(billImgUrlList);
                    }
                }

                transactionDetails.setTxnNumber(textResponse.getString("transactionNo"));

                if(textResponse.has("status"))
                {
                    transactionDetails.setStatus(textResponse.getString("status"));
                }

                // A later page that arrives while the list is null, for instance before any page
                // 1, builds the items but adds none.
                if(transactionDetailsList!=null)
                {
                    transactionDetailsList.add(transactionDetails);
                }

            }catch(Exception ex){ex.printStackTrace();}
        }

        // Creating a new adapter on page 1 rebinds the ListView to the fresh list, since the
        // earlier adapter still holds the old list object.
        if(pageNo<=1)
        {
            if(transactionDetailsList!=null) mAdapter = new TransactionAdapter(getActivity(), transactionDetailsList);

            listView.setAdapter(mAdapter);
        }
        else
        {
            if(mAdapter!=null) mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only a 401 with an attached activity is handled, by the shared authentication handler; any
     * other failure just leaves the restored UI in place.
     */
    private void showServerError(VolleyError error)
    {
        NetworkResponse response = error.networkResponse;

        if(response!=null && response.statusCode == 401 && getActivity()!=null)
        {
            ServerAuthenticationErrorHandle.getError401.get401Error(getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A result with no intent is ignored, even when it is RESULT_OK.
        if(data == null) return;

        // the lower 16 bits carry the request code this fragment started with
        int maskedRequestCode = requestCode & 0x0000ffff;

        Log.d("transactionFragOn","requestCode "+requestCode+"refreshTransactionList "+data.getIntExtra("refreshTransactionList",0)
                +" unmaskedRequestCode "+maskedRequestCode);

        if (maskedRequestCode == 65 && resultCode == Activity.RESULT_OK && data.getExtras() != null)
        {
            int refreshStatus = data.getIntExtra("refreshTransactionList", 0);

            switch (refreshStatus)
            {
                // Status 1 patches the row at the returned position in place: the remark is
                // updated only if it passes the string check, and bill URLs only if the list is
                // non-empty; position defaults to 0 when the extra is missing.
                case 1:

                    if(transactionDetailsList!=null && transactionDetailsList.size() > data.getIntExtra("position", 0))
                    {
                        TransactionDetails item = transactionDetailsList.get(data.getIntExtra("position", 0));

                        String updatedRemarkForTransaction = data.getStringExtra("updatedRemarkForTransaction");

                        if(StringHelper.validateWithStringNull(updatedRemarkForTransaction) && item!=null)
                        {
                            item.setRemark(updatedRemarkForTransaction);
                        }

                        ArrayList<String> billList = data.getStringArrayListExtra("billList");

                        if(billList!=null)
                        {
                            // Copies the returned list so the item does not hold the intent's own
                            // ArrayList.
                            ArrayList<String> list = new ArrayList<>(billList);

                            if(!list.isEmpty() && item!=null)
                            {
                                item.setBillUrls(list);
                            }
                        }
                    }

                    break;

                // Status 3 reloads from the first page with the current filters; other values
                // change no data.
                case 3:

                    refreshList(flagForDeleteTransactionShown);

                    break;
            }

            // Runs for every accepted result, so in-place edits from case 1 are redrawn.
            if(mAdapter!=null) mAdapter.notifyDataSetChanged();
        }
    }
}
