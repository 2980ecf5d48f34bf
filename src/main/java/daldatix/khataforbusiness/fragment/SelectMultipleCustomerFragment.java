/*
 * Lets the user pick several customers and add them to a group on the server. Customer pages are
 * fetched with Volley as the list scrolls and appended to customerDetailsList. Picks come from
 * tapping list rows or from the search box, and the chosen uids gather in stringCustomerIdList,
 * which drives both the row highlighting and the count card. Tapping the add area sends that uid
 * list, with the group id from the fragment arguments, through Retrofit. On success it tells the
 * host activity through SelectedCustomerInteraction and pops itself off the back stack; the back
 * key also pops it and calls onClose.
 */
package daldatix.khataforbusiness.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.adapter.DelaySearchAdapter;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.APIClient;
import daldatix.khataforbusiness.custom.APIInterface;
import daldatix.khataforbusiness.custom.DelayAutoCompleteTextView;
import daldatix.khataforbusiness.custom.Result;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.custom.WinggzInfiniteScrollListener;
import daldatix.khataforbusiness.response.CustomerDetails;
import daldatix.khataforbusiness.response.GroupCustomerAddRequest;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.GetHTTP200ERROR;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectMultipleCustomerFragment extends Fragment {
    public VolleySingleton volleySingleton;
    public SharedPreferences sharedPreferences;
    /**
     * Every loaded page is appended here and the list is never cleared; the adapter holds this
     * same list object, so changes show after notifyDataSetChanged.
     */
    public List<CustomerDetails> customerDetailsList;
    public CustomerListAdapter customerListAdapter;
    public APIInterface apiInterface;
    /**
     * Uids of the chosen customers, stored trimmed and once each; its size is shown on the count
     * card and the list itself is what gets sent to the server.
     */
    public List<String> stringCustomerIdList;
    public LinearLayout addLinear, linearLayout;
    public CardView selectedRelative;
    public TextView selectedCustomerCountTv;
    public DelayAutoCompleteTextView delayAutoCompleteTextView;
    /**
     * Arguments key holding the id of the group the chosen customers are added to.
     */
    private static final String GROUP_IDD = "groupId";

    public ListView listView;
    /**
     * Callbacks the host activity implements: onSelectionDone reports a finished add, onClose that
     * the fragment is leaving.
     */
    public interface SelectedCustomerInteraction {
        void onSelectionDone(boolean isDirectGroupCreation, String customerName, int customeCount);

        void onClose();
    }
    public ProgressBar progressBar;
    public SelectedCustomerInteraction selectedCustomerInteraction;

    /**
     * Takes the host activity as the callback target; a host Activity that does not implement
     * SelectedCustomerInteraction makes the cast fail, and the rethrown exception names it.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        try {
            selectedCustomerInteraction = (SelectedCustomerInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SelectedCustomerInteraction");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_customer_fragment_layout, container, false);
        setHasOptionsMenu(false);
        volleySingleton = VolleySingleton.getInstance(getActivity());
        sharedPreferences = view.getContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        // Views must be bound before the adapter and listeners below use them.
        layoutSettings(view);
        customerDetailsList = new ArrayList<>();
        // Retrofit is used only for the group add; the customer pages go through Volley.
        apiInterface = APIClient.getClient(ServiceApi.URL_USED_FOR_RETROFIT, view.getContext()).create(APIInterface.class);
        stringCustomerIdList = new ArrayList<>();
        delayAutoCompleteTextView.setLoadingIndicator((ProgressBar) view.findViewById(R.id.pb_customer_delay));
        DelaySearchAdapter searchAdapter = new DelaySearchAdapter(view.getContext());
        delayAutoCompleteTextView.setAdapter(searchAdapter);
        // The adapter wraps the same list instance, so customers added later appear without
        // building a new adapter.
        customerListAdapter = new CustomerListAdapter(customerDetailsList);
        listView.setAdapter(customerListAdapter);
        listeners(searchAdapter);
        // The id list already exists here, so the count card starts hidden with a count of 0.
        updateSelectedCustomeCount();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        View rootView = getView();
        if (rootView == null) return;
        // The root view has to be focusable and focused to receive key events through
        // setOnKeyListener.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener((v, keyCode, event) -> {
            // Only the release of the back key is handled and consumed; the press returns false
            // and is left to other handlers.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                if (isAdded() && getActivity() != null) {
                    if (getActivity().getActionBar() != null) {
                        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
                    }
                    // The pop is requested before the host is told through onClose.
                    getActivity().getSupportFragmentManager().popBackStack();
                    selectedCustomerInteraction.onClose();
                }
                return true;
            }
            return false;
        });
    }

    /**
     * Draws each CustomerDetails as a row with name, mobile and tick; selection is read from the
     * item itself, so callers flip isCustomerSelected and then call notifyDataSetChanged.
     */
    public class CustomerListAdapter extends BaseAdapter {

        public List<CustomerDetails> customerDetailsList;

        public CustomerListAdapter(List<CustomerDetails> customerDetailsList) {
            this.customerDetailsList = customerDetailsList;
        }

        @Override
        public int getCount() {
            return customerDetailsList.size();
        }

        @Override
        public Object getItem(int i) {
            return customerDetailsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Returns the first index holding an element equal to the item at i, which is i unless
            // an earlier element is equal to it.
            return customerDetailsList.indexOf(customerDetailsList.get(i));
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View viewInnerItem = view;
            // A recycled row view is reused; otherwise a new one is inflated.
            if (viewInnerItem == null)
                viewInnerItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.selected_customer_group_item_layout, viewGroup, false);
            CustomerDetails customerDetails = customerDetailsList.get(position);
            RelativeLayout mainRelativeLayout = viewInnerItem.findViewById(R.id.relative_selected_group_customer);
            TextView nameTV = viewInnerItem.findViewById(R.id.name_group_tv);
            TextView mobileNoTV = viewInnerItem.findViewById(R.id.mobile_group_tv);
            ImageView tickMarkImg = viewInnerItem.findViewById(R.id.tick_mark_img_group);
            if (customerDetails != null) {
                String name = customerDetails.getCustomerName();
                String mobile = customerDetails.getCustomerMobile();
                // Name and mobile are shown only when StringHelper accepts them, otherwise
                // cleared, so a reused row keeps no old text.
                if (StringHelper.validateWithStringNull(name))
                    nameTV.setText("" + name);
                else
                    nameTV.setText("");
                if (StringHelper.validateWithStringNull(mobile))
                    mobileNoTV.setText("" + mobile);
                else
                    mobileNoTV.setText("");
                // Both branches set tick and background, so a reused row is fully reset: selected
                // rows get the tick on black_05, others a white background with the tick removed.
                if (customerDetails.isCustomerSelected()) {
                    tickMarkImg.setVisibility(View.VISIBLE);
                    mainRelativeLayout.setBackgroundColor(getResources().getColor(R.color.black_05));
                } else {
                    mainRelativeLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    tickMarkImg.setVisibility(View.GONE);
                }
            }
            return viewInnerItem;
        }
    }

    /**
     * The ViewStub is given to the list as its empty view, so it shows while no customers are
     * loaded.
     */
    private void layoutSettings(View view) {
        selectedRelative = view.findViewById(R.id.card_selected_uid);
        addLinear = view.findViewById(R.id.add_customer_uid_group_linear);
        selectedCustomerCountTv = view.findViewById(R.id.selected_customer_count_tv);
        ViewStub stub = view.findViewById(R.id.view_stub_cust);
        progressBar = view.findViewById(R.id.pb_customer_list);
        delayAutoCompleteTextView = view.findViewById(R.id.search_customer_edt);
        linearLayout = view.findViewById(R.id.customer_listview_linear);
        listView = view.findViewById(R.id.listView_customer);
        listView.setEmptyView(stub);
    }

    private void listeners(DelaySearchAdapter delaySearchAdapter) {
        // The add area acts only when the fragment has arguments; with none a tap does nothing.
        // The group id comes from them and is sent only with at least one chosen uid, otherwise a
        // toast asks for a pick.
        addLinear.setOnClickListener(view -> {
            if (getArguments() != null) {
                String groupId = getArguments().getString(GROUP_IDD);
                if (this.stringCustomerIdList != null) {
                    if (this.stringCustomerIdList.size() > 0)
                        addCustomersIntoGroup(groupId, this.stringCustomerIdList);
                    else
                        Toast.makeText(addLinear.getContext(), "Select at-least one customer", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(addLinear.getContext(), "Select atleast one customer", Toast.LENGTH_SHORT).show();
            }
        });
        delayAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every edit passes the whole current text to the search adapter as its keyword.
                delaySearchAdapter.setKeyword(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Picking a suggestion marks matching loaded rows and records the uid, then clears the
        // box; it never unselects, so picking a customer already chosen changes nothing.
        delayAutoCompleteTextView.setOnItemClickListener((adapterView, view, pos, id) -> {
            CustomerDetails customer = (CustomerDetails) adapterView.getItemAtPosition(pos);
            if (customer != null) {
                setCustomerUidInMainList(customer);
                addIntoStringUIdList(customer);
            }
            delayAutoCompleteTextView.setText("");
        });
        // Customer pages are loaded from here as the list scrolls.
        listView.setOnScrollListener(getNewOnScrollListener());
        listView.setOnItemClickListener((adapterView, view, position, id) -> {
            // A row tap toggles: a selected customer is cleared and its uid removed, any other is
            // marked and its uid added; the adapter refresh redraws the tick.
            CustomerDetails customerDetails = customerDetailsList.get(position);
            if (customerDetails.isCustomerSelected()) {
                customerDetails.setCustomerSelected(false);
                removeFromStringUidList(customerDetails);
            } else {
                customerDetails.setCustomerSelected(true);
                addIntoStringUIdList(customerDetails);
            }
            if (customerListAdapter != null)
                customerListAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Removes the first entry equal to the customer's uid when the list has any entries; the count
     * card is refreshed even when nothing was removed.
     */
    private void removeFromStringUidList(CustomerDetails customerDetails) {
        if (customerDetails != null) {
            if (stringCustomerIdList != null && !stringCustomerIdList.isEmpty())
                stringCustomerIdList.remove(customerDetails.getuId());
        }
        updateSelectedCustomeCount();
    }

    private void updateSelectedCustomeCount() {
        // Made visible first so the card stays shown if the id list is null; otherwise it shows
        // only for a count above zero, with the selected_customers text, a colon and the count,
        // e.g. ": 3" after three picks.
        selectedRelative.setVisibility(View.VISIBLE);
        if (stringCustomerIdList != null) {
            int selectedCount = stringCustomerIdList.size();
            if (selectedCount > 0)
                selectedRelative.setVisibility(View.VISIBLE);
            else
                selectedRelative.setVisibility(View.GONE);
            selectedCustomerCountTv.setText(selectedRelative.getContext().getResources().getString(R.string.selected_customers) + ": " + selectedCount);
        }
    }

    /**
     * Marks every loaded customer whose uid equals the given one ignoring case. A customer not yet
     * loaded is not marked here, but its uid is still recorded, and a later page marks it from
     * stringCustomerIdList.
     */
    private void setCustomerUidInMainList(CustomerDetails customerDetails) {
        String customerUid = customerDetails.getuId();
        if (StringHelper.validateWithStringNull(customerUid)) {
            if (customerDetailsList != null) {
                for (CustomerDetails customerDetails1 : customerDetailsList) {
                    if (customerUid.equalsIgnoreCase(customerDetails1.getuId()))
                        customerDetails1.setCustomerSelected(true);
                }
            }
        }
        if (customerListAdapter != null)
            customerListAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the trimmed uid once; a null uid or one already present is skipped, e.g. " 42 " is
     * stored as "42" and adding it again leaves the size unchanged.
     */
    private void addIntoStringUIdList(CustomerDetails customerDetails) {
        if (customerDetails != null) {
            if (stringCustomerIdList != null && customerDetails.getuId() != null
                    && !stringCustomerIdList.contains(customerDetails.getuId().trim()))
                stringCustomerIdList.add(customerDetails.getuId().trim());
        }
        if (customerListAdapter != null)
            customerListAdapter.notifyDataSetChanged();
        updateSelectedCustomeCount();
    }

    /**
     * Shows a progress dialog, then posts the group id and uid list. The dialog is dismissed on
     * every outcome; a reply that is not successful closes it with no message.
     */
    private void addCustomersIntoGroup(String groupId, List<String> customerIdList) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.process));
        progressDialog.show();
        GroupCustomerAddRequest groupCustomerAddRequest = new GroupCustomerAddRequest(groupId, customerIdList);
        apiInterface.assignCustomerToGroup(groupCustomerAddRequest).enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                Log.d("GroupCustomerAddRequest", "" + response);
                progressDialog.dismiss();
                if (response != null && response.isSuccessful()) {
                    // When GetHTTP200ERROR finds an error in the successful reply, the rest is
                    // skipped.
                    if (GetHTTP200ERROR.parseErrorResponse(response, getActivity()))
                        return;
                    // The host is notified before the attached check, so it hears of the add even
                    // if the fragment is gone; onSelectionDone gets the group id as its name
                    // argument and the number of uids sent.
                    selectedCustomerInteraction.onSelectionDone(true, groupId, customerIdList.size());
                    selectedCustomerInteraction.onClose();
                    if (!isAdded() || getActivity() == null)
                        return;
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getActivity().getSupportFragmentManager().popBackStack();
                    Toast.makeText(getActivity(), "Customer(s) added successfully", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                progressDialog.dismiss();
                Log.d("GroupCustomerAddRequest", "error " + call);
                if (isAdded() && getActivity() != null)
                    Toast.makeText(getActivity(), getString(R.string.something_went_wrong_text_toast), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each time the scroll listener asks for more, the given page is fetched; the 20 passed to it
     * matches the sizeLimit sent with each request.
     */
    private AbsListView.OnScrollListener getNewOnScrollListener() {
        return new WinggzInfiniteScrollListener(20) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                Log.d("refreshListHome=", "");
                getCustomerList(page);
            }
        };
    }

    /**
     * Builds a GET for one customer page; page 0 is sent as 1 and others as given, so page 0 and
     * page 1 both request pageNo=1 while page 3 requests pageNo=3.
     */
    private void getCustomerList(int page) {
        CustomUrlBuilder builder = new CustomUrlBuilder();
        builder.setUrl(ServiceApi.CUSTOMER_LIST);
        builder.addParameter("pageNo", page == 0 ? Integer.toString(1) : Integer.toString(page));
        builder.addParameter("order", Integer.toString(4));
        builder.addParameter("sizeLimit", Integer.toString(20));
        builder.addParameter("relation_state", String.valueOf(1));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, builder.getUrlWithParams(), null,
                response -> {
                    // validateResponse runs only while attached because it needs the activity; the
                    // spinner is hidden and the list shown either way.
                    if (isAdded())
                        GetHTTP200ERROR.validateResponse(getActivity(), response);
                    progressBar.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);
                    Log.d("customerListResponse=", "" + String.valueOf(response));
                    // getString and getInt throw if a key is missing. That item is skipped and the
                    // rest of the page is still added. Only "label" is optional.
                    try {
                        // A missing or null data key adds nothing, but the adapter is still
                        // refreshed below.
                        if (!response.isNull("data")) {
                            JSONArray jsonArray = response.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                if (!jsonArray.isNull(i)) {
                                    try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    CustomerDetails customerDetails = new CustomerDetails();
                                    customerDetails.setCustomerName(jsonObject.getString("name"));
                                    customerDetails.setCustomerMobile(jsonObject.getString("mobileNo"));
                                    customerDetails.setJoinDate(jsonObject.getString("joiningDate"));
                                    customerDetails.setuId(jsonObject.getString("uid"));
                                    customerDetails.setAmount(jsonObject.getString("amount"));
                                    customerDetails.setTokenNumber(jsonObject.getString("tokenNo"));
                                    customerDetails.setCustomerAddess(jsonObject.getString("address"));
                                    customerDetails.setCustomerEmailAddress(jsonObject.getString("email"));
                                    customerDetails.setRelationState(jsonObject.getInt("relationState"));
                                    if (jsonObject.has("label"))
                                        customerDetails.setJsonArrayCustomerLabel(jsonObject.getJSONArray("label"));
                                    customerDetails.setCustomerProfileImage(jsonObject.getString("profile_image_url"));
                                    // Rows whose uid is already chosen arrive selected, so picks
                                    // made through search before their page loaded stay
                                    // highlighted.
                                    if (stringCustomerIdList != null) {
                                        if (stringCustomerIdList.contains(jsonObject.getString("uid")))
                                            customerDetails.setCustomerSelected(true);
                                        else
                                            customerDetails.setCustomerSelected(false);
                                    }
                                    // Pages are appended in load order; nothing here removes rows.
                                    if (customerDetailsList != null)
                                        customerDetailsList.add(customerDetails);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (customerListAdapter != null)
                        customerListAdapter.notifyDataSetChanged();
                }, error -> {
            progressBar.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
            showServerError(error);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Sends the stored auth key, or null when none is saved, through GetHeaderValue.
                return GetHeaderValue.getHeaderRequest(null, null, null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        // 30 second timeout, no retries, backoff multiplier 1.0.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Only a reply carrying status 401 is acted on, by handing the activity to the shared 401
     * handler; timeouts and other statuses leave just the spinner hidden.
     */
    private void showServerError(VolleyError error) {
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null) {
            //HTTP Status Code: 401 Unauthorized
            if (networkResponse.statusCode == 401) {
                ServerAuthenticationErrorHandle.getError401.get401Error(this.getActivity());
            }
        }
    }
}
