/*
 * Shows the customers in one group, whose id, name and starting count come from the launching
 * Intent, as a paged list that loads ten entries at a time from the server while the user scrolls.
 * The activity owns one customerList that the adapter renders; page loads append to it, and
 * removals, additions and results from the details screen change it in place before the adapter is
 * notified. A running customer count, kept as a string, is updated on each change and handed back
 * to the caller in the result Intent when the screen closes. Adding customers swaps in a selection
 * fragment on the back stack, and the back and home actions pop it before they finish the
 * activity.
 */
package daldatix.khataforbusiness.acticvity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.adapter.GroupCustomerAdapter;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.BackgroundUtils;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.WinggzInfiniteScrollListener;
import daldatix.khataforbusiness.fragment.SelectMultipleCustomerFragment;
import daldatix.khataforbusiness.response.CustomerDetails;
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

public class GroupDetailsActivity extends CustomAppActivity implements SelectMultipleCustomerFragment.SelectedCustomerInteraction {

    public TextView groupCustomerCountTv;
    public ListView listView;
    public List<CustomerDetails> customerList;
    public GroupCustomerAdapter adapter;
    /**
     * Count kept as a decimal string: each change parses it, adjusts it and formats it again, so
     * "4" plus 2 selected becomes "6". The same string is shown in the header and returned in the
     * result Intent.
     */
    public String groupCustomerCount = "0";
    public VolleySingleton volleySingleton;
    public ProgressBar progressBar;
    public LinearLayout linearMain;
    /**
     * Colors read once in onCreate and passed to the adapter.
     */
    public List<Integer> colorArray;
    /**
     * Null until onCreateOptionsMenu runs, which is why every use checks it before hiding or
     * showing the add action.
     */
    public
    @Nullable
    MenuItem createGroupMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters: views are bound before the adapter is attached and before the
        // listeners use listView. The count is read before refreshList and the header update that
        // display it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_details);
        overridePendingTransition(R.anim.in_left, R.anim.in_right);
        FirebaseEvent.setFirebaseEvent("ViewType", "screen",
                "GROUP_DETAILS", getApplicationContext());

        if (getSupportActionBar() != null) {
            // The title is the localized prefix followed by the group name from the Intent.
            // backProcess rebuilds the same title when it returns from the fragment.
            getSupportActionBar().setTitle(getResources().getString(R.string.customer_in) + getIntent().getStringExtra("groupName"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        colorArray = BackgroundUtils.getColorArray(getApplicationContext());
        customerList = new ArrayList<>();
        layoutSettings();
        settingsValues();
        listeners();
        groupCustomerCount = getIntent().getStringExtra("groupCustomerCount");
        refreshList();
        updateCountOfTotalCustomerInGroup();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.group_details_menu, menu);
        createGroupMenuItem = menu.findItem(R.id.add_cust_in_group);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow and the system back button both go through backProcess, so a fragment
        // that is showing is popped instead of the activity closing.
        if (item.getItemId() == android.R.id.home) {
            backProcess();
        }
        if (item.getItemId() == R.id.add_cust_in_group) {
            if (getSupportActionBar() != null) {
                // The up arrow is turned off while the selection fragment covers the screen.
                // onClose and backProcess turn it back on.
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setHomeButtonEnabled(false);
            }
            showSelectCustomerFragment();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        backProcess();
    }

    @Override
    public void onSelectionDone(boolean isAnyChange, String selectedCustomerList, int selectedCount) {
        // The new count adds the number selected in the fragment, for example "3" with 2 selected
        // gives "5". The list is then reloaded from the first page rather than patched.
        groupCustomerCount = String.valueOf(Integer.parseInt(groupCustomerCount) + selectedCount);
        updateCountOfTotalCustomerInGroup();
        refreshList();
    }

    @Override
    public void onClose() {
        // The add action hidden in showSelectCustomerFragment is shown again here, once the
        // fragment has closed.
        if (null != createGroupMenuItem)
            createGroupMenuItem.setVisible(true);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void backProcess() {
        // A back stack entry exists only while the selection fragment added by
        // showSelectCustomerFragment is showing. In that case the fragment is popped and the
        // header is restored, and the activity stays open.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getResources().getString(R.string.customer_in) + getIntent().getStringExtra("groupName"));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
            getSupportFragmentManager().popBackStack();
            onClose();
        } else {
            finishWithResult();
        }
        // The exit animation is applied on both branches, whether the fragment is popped or the
        // activity finishes.
        overridePendingTransition(R.anim.out_left, R.anim.out_right);

    }

    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("groupCustomerCount", groupCustomerCount);
        // The position the caller supplied is echoed back, or -1 if none was given, so the caller
        // can find the group row whose count changed.
        intent.putExtra("position", getIntent().getIntExtra("position", -1));
        setResult(RESULT_OK, intent);
        finish();
    }

    private void refreshList() {
        String groupId = getIntent().getStringExtra("groupId");
        // The spinner is shown and the list is hidden until the first page response arrives. If
        // the group id is empty, the screen stays in this loading state.
        progressBar.setVisibility(View.VISIBLE);
        linearMain.setVisibility(View.GONE);
        if (StringHelper.isStringNotEmptyOrNotNull(groupId)) {
            progressBar.setVisibility(View.VISIBLE);
            linearMain.setVisibility(View.GONE);
            // The old rows are cleared and the adapter notified before the new listener is
            // installed, so new pages are not appended to stale rows.
            if (null != customerList)
                customerList.clear();
            if (null != adapter)
                adapter.notifyDataSetChanged();
            // No request is sent here. Loading is driven by the scroll listener's loadMore
            // callback, which calls fetchCustomerPage.
            listView.setOnScrollListener(getAllOnScrollListener(groupId));
        }

    }

    private void listeners() {
        listView.setLongClickable(true);
        // Returning true consumes the long press, so the normal click handler does not also open
        // the details screen.
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            openPopupMenuOnLongPress(position, view);
            return true;
        });

        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (null != customerList && customerList.size() >= position) {
                gotoCustomerDetailsActivity(position);
            } else {
                Toast.makeText(getApplicationContext(), "Unable to process. Try again later", Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void openPopupMenuOnLongPress(int position, View view) {
        if (null == customerList) {
            return;
        }
        // The customer is read now and captured by the menu callback, so the menu acts on the row
        // that was pressed.
        CustomerDetails customerDetails = customerList.get(position);
        ContextThemeWrapper ctw = new ContextThemeWrapper(GroupDetailsActivity.this, R.style.MyPopupMenu);
        PopupMenu popupMenu = new PopupMenu(ctw, view);
        popupMenu.inflate(R.menu.group_customer_menu);
        popupMenu.setOnMenuItemClickListener(item -> {

            switch (item.getItemId()) {

                case R.id.remove_customer:
                    String groupId = getIntent().getStringExtra("groupId");
                    if (StringHelper.isStringNotEmptyOrNotNull(groupId)) {
                        // Removal runs only when the Intent carried a non-empty group id.
                        removeCustomerFromGroup(customerDetails.getuId(), groupId, position);
                    }
                    break;

                default:
                    break;
            }

            return true;
        });
        popupMenu.show();
    }

    /**
     * Posts the removal as a JSON body. On success only the local row of that customer is removed and the
     * count is lowered by one; the list is not reloaded.
     */
    private void removeCustomerFromGroup(String customerId, String groupId, int pos) {
        final ProgressDialog progressDialog = new ProgressDialog(GroupDetailsActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.removing_customer));
        progressDialog.show();

        JSONObject parameter = new JSONObject();
        // A failure while building the body is ignored, and the request is still sent with
        // whatever keys were set.
        try {
            parameter.put("customer_uid", customerId);
            parameter.put("group_id", groupId);
        } catch (Exception ignored) {
        }

        JsonObjectRequest deleteGroupCustomer = new JsonObjectRequest(Request.Method.POST, ServiceApi.REMOVE_CUSTOMER_TO_GROUP, parameter,
                response -> {
                    // Dismissing the dialog and updating the list follow the logging. Both happen
                    // inside the success callback, because the request runs asynchronously.
                    validateResponseForError(response);
                    Log.d("deleteGroupCustMethod", "" + response);

                    progressDialog.dismiss();
                    try {
                        String statusCode = response.getString("statusCode");
                        if ("200".equalsIgnoreCase(statusCode)) {
                            if (null != customerList) {
                                // The row is matched by uid rather than by the position passed in,
                                // and only the first match is removed.
                                for (int i = 0; i < customerList.size(); i++) {
                                    if (customerId.equals(customerList.get(i).getuId())) {
                                        customerList.remove(i);
                                        break;
                                    }
                                }

                            }
                            if (null != adapter)
                                adapter.notifyDataSetChanged();

                            // The count goes down by one on any "200" response, for example "5"
                            // becomes "4", even if no local row had the uid.
                            groupCustomerCount = String.valueOf(Integer.parseInt(groupCustomerCount) - 1);
                            updateCountOfTotalCustomerInGroup();

                        }
                    } catch (Exception ignored) {
                    }
                }, error -> {
            // On failure the dialog is closed and the list is left unchanged. Only a 401 gets
            // further handling, in showServerError.
            progressDialog.dismiss();
            Log.d("deleteGroupCustMethod", "error " + error);
            showServerError(error);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Each request carries the authorization headers from GetHeaderValue.
                return GetHeaderValue.getHeaderRequestWithAuthKey();
            }
        };
        volleySingleton.addToRequestQueue(deleteGroupCustomer);
    }


    private void updateCountOfTotalCustomerInGroup() {
        // The header text is built as the first localized part, a space, the count, a space, then
        // the second part.
        groupCustomerCountTv.setText(
                getResources().getString(R.string.customers_in_group_1) + " " +
                        groupCustomerCount + " " + getResources().getString(R.string.customers_in_group_2)
        );
    }

    private void layoutSettings() {
        progressBar = findViewById(R.id.group_details_pb);
        linearMain = findViewById(R.id.linear_main_group_details);
        ViewStub emptyStub = findViewById(R.id.group_customer_view_stub);
        groupCustomerCountTv = findViewById(R.id.total_customer_in_group_tv);
        listView = findViewById(R.id.group_customer_lv);
        // The ViewStub is shown in place of the list whenever the adapter has no rows.
        listView.setEmptyView(emptyStub);
    }

    private void settingsValues() {
        // The adapter gets the same list instance that the fetch, removal and result code change.
        // Those changes only appear on screen after notifyDataSetChanged.
        adapter = new GroupCustomerAdapter(customerList, colorArray);
        listView.setAdapter(adapter);
    }

    private AbsListView.OnScrollListener getAllOnScrollListener(String groupId) {
        // The threshold of 10 matches the sizeLimit of 10 sent with each page request.
        return new WinggzInfiniteScrollListener(10) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                // The page number comes from the base scroll listener and is passed through
                // unchanged as the pageNo query parameter.
                fetchCustomerPage(GroupDetailsActivity.this, groupId, page);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The base class is still called, so its page tracking keeps running alongside
                // this override.
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                boolean enabled = listView.getFirstVisiblePosition() == 0 &&
                        (listView.getChildAt(0) != null && listView.getChildAt(0).getTop() == 0);
                if (enabled) {
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        };
    }

    private void getCustomerListForThisGroup(String groupId, int page) {
        CustomUrlBuilder urlBuilder = new CustomUrlBuilder();
        urlBuilder.setUrl(ServiceApi.GET_ALL_CUSTOMER_FOR_GROUP);
        // The query carries the group id, the page number and a fixed page size of ten.
        urlBuilder.addParameter("group_id", groupId + "");
        urlBuilder.addParameter("pageNo", page + "");
        urlBuilder.addParameter("sizeLimit", "10");
        JsonObjectRequest getCustomerListAmount = new JsonObjectRequest(Request.Method.GET, urlBuilder.getUrlWithParams(), null,
                response -> {

                    validateResponseForError(response);
                    Log.d("getCustomerListGroup", "" + response);


                    try {
                        // The loading state is cleared on any successful HTTP response that
                        // reaches this block, before the status code is checked. On a network
                        // error the spinner stays visible.
                        linearMain.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        // Success is judged by the statusCode field in the body, compared as the
                        // string "200", not by the HTTP status.
                        String statusCode = response.getString("statusCode");
                        if ("200".equalsIgnoreCase(statusCode)) {
                            // A null or missing data field leaves the list as it is, with no rows
                            // added.
                            if (!response.isNull("data")) {
                                JSONArray customerListArray = response.getJSONArray("data");
                                for (int i = 0; i < customerListArray.length(); i++) {
                                    // Null array entries are skipped, so a page of ten with one
                                    // null adds nine rows.
                                    if (!customerListArray.isNull(i)) {
                                        try {
                                        JSONObject jsonObject = customerListArray.getJSONObject(i);
                                        CustomerDetails customerDetails = new CustomerDetails();
                                        // Each of these keys is required; a missing one throws.
                                        // An entry missing one is skipped and the rest of the
                                        // page is still added.
                                        customerDetails.setCustomerName(jsonObject.getString("name"));
                                        customerDetails.setCustomerMobile(jsonObject.getString("mobileNo"));
                                        customerDetails.setJoinDate(jsonObject.getString("joiningDate"));
                                        customerDetails.setuId(jsonObject.getString("uid"));
                                        customerDetails.setAmount(jsonObject.getString("amount"));
                                        customerDetails.setTokenNumber(jsonObject.getString("tokenNo"));
                                        customerDetails.setCustomerAddess(jsonObject.getString("address"));
                                        customerDetails.setCustomerEmailAddress(jsonObject.getString("email"));
                                        customerDetails.setRelationState(jsonObject.getInt("relationState"));
                                        // label is the only optional key; when it is absent, the
                                        // customer's label array is left unset.
                                        if (jsonObject.has("label"))
                                            customerDetails.setJsonArrayCustomerLabel(jsonObject.getJSONArray("label"));
                                        customerDetails.setCustomerProfileImage(jsonObject.getString("profile_image_url"));

                                        if (null != customerList) {
                                            customerList.add(customerDetails);
                                        }
                                        } catch (Exception ignored) {
                                        }

                                    }
                                }

                                // The adapter is notified once, after the whole page has been
                                // appended.
                                if (null != adapter)
                                    adapter.notifyDataSetChanged();

                            }


                        }
                    } catch (Exception ignored) {
                    }

                }, error -> {
            Log.d("getCustomerListGroup", "error" + error);
            // A failed page request is logged, and only a 401 is acted on.
            showServerError(error);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequestWithAuthKey();
            }
        };
        volleySingleton.addToRequestQueue(getCustomerListAmount);
    }

    private void gotoCustomerDetailsActivity(int pos) {
        CustomerDetails customerDetails = customerList.get(pos);
        Intent intent = new Intent(getApplicationContext(), CustomerDetailsActivity.class);
        // Both the uid and the list position are sent. The details screen is expected to return
        // the position so onActivityResult can update the same row.
        intent.putExtra("UiD", customerDetails.getuId());
        intent.putExtra("position", pos);
        // The request code is matched in onActivityResult to apply the changes made on the details
        // screen.
        startActivityForResult(intent, KhataConstants.GROUP_TO_CUSTOMER_DETAILS_CONSTANT);
    }

    private void showSelectCustomerFragment() {
        if (null != createGroupMenuItem) {
            // The add action is hidden while the fragment is showing, so it cannot be pushed
            // twice. onClose shows it again.
            createGroupMenuItem.setVisible(false);
        }
        String groupId = getIntent().getStringExtra("groupId");
        Fragment fragment = new SelectMultipleCustomerFragment();
        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        fragment.setArguments(args);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction
                .replace(android.R.id.content, fragment)
                .addToBackStack("selectMultipleCustomerFragment")
                .commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        CustomAppActivity.trackScreenView("GroupDetailsActivity");
    }

    private void showServerError(VolleyError error) {
        // Only an HTTP 401 is forwarded to the shared authentication handler. Other errors are
        // only logged by the caller.
        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
            ServerAuthenticationErrorHandle.getError401.get401Error(getApplicationContext());
        }
    }

    public static void fetchCustomerPage(GroupDetailsActivity context, String groupId, int page) {
        // The scroll listener calls this static bridge, which forwards to the instance's page
        // request.
        context.getCustomerListForThisGroup(groupId, page);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == KhataConstants.GROUP_TO_CUSTOMER_DETAILS_CONSTANT) {

            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    // If the result has no position, it defaults to 0, so the first row is the one
                    // updated or removed.
                    int position = data.getIntExtra("position", 0);
                    // The refreshList flag means the customer left this group. That row is dropped
                    // and the count lowered by one, for example "3" becomes "2", but only when the
                    // position is within the list.
                    if (data.getBooleanExtra("refreshList", false)) {
                        if (null != customerList) {
                            if (customerList.size() > position) {
                                customerList.remove(position);
                                if (null != adapter)
                                    adapter.notifyDataSetChanged();
                                groupCustomerCount = String.valueOf(Integer.parseInt(groupCustomerCount) - 1);
                                updateCountOfTotalCustomerInGroup();
                            }
                            // When the last row has been removed, the list is reloaded from the
                            // server so the next page can fill it.
                            if (customerList.size() == 0) {
                                refreshList();
                            }
                        }
                    } else if (StringHelper.validateWithStringNull(data.getStringExtra("amount")) && !data.getStringExtra("amount").isEmpty()) {
                        if (null != customerList && customerList.size() > position) {
                            if (!customerList.isEmpty()) {
                                CustomerDetails customerDetails = customerList.get(position);
                                if (null != customerDetails)
                                    customerDetails.setAmount(data.getStringExtra("amount"));
                                if (null != customerDetails) {
                                    if (StringHelper.validateWithStringNull(data.getStringExtra("customerImage")))
                                        customerDetails.setCustomerProfileImage(data.getStringExtra("customerImage"));
                                    else customerDetails.setCustomerProfileImage(null);
                                }
                                if (data.getBooleanExtra("isCustomerDetailsUpdated", false)) {
                                    if (null != customerDetails) {
                                        if (StringHelper.validateWithStringNull(data.getStringExtra("customerName"))) {
                                            customerDetails.setCustomerName(data.getStringExtra("customerName"));
                                        }

                                        // Only when the details were edited are the name and
                                        // mobile copied. The name is kept if the new value is
                                        // invalid, while an invalid mobile is stored as an empty
                                        // string.
                                        customerDetails.setCustomerMobile((StringHelper.validateWithStringNull(data.getStringExtra("mobileNumber")))
                                                ? data.getStringExtra("mobileNumber") : "");
                                    }
                                }

                            }
                            // The adapter is notified whether or not any field changed, so the row
                            // redraws with the returned values.
                            if (null != adapter)
                                adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }
}
