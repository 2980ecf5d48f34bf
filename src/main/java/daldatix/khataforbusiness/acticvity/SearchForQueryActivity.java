/*
 * Shows paged customer search results for the query passed in the launching intent under
 * "searchQuery". onCreate builds customerSearchList and hands it to the adapter, then
 * layoutSettingsAndListeners wires the views and calls refreshList. refreshList clears that shared
 * list and installs a new infinite-scroll listener, whose loadMore calls
 * searchCustomerByNameAndMobile to fetch one page of 20 rows over Volley and append them to the
 * list. Swipe-to-refresh and an OK result from the customer details screen both go back through
 * refreshList. Every request ends in the response handler or showServerError, and both stop the
 * spinner and show the content layout again.
 */
package daldatix.khataforbusiness.acticvity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.adapter.SearchAdapter;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.BackgroundUtils;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.NavigationHelper;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.custom.ToastHelper;
import daldatix.khataforbusiness.custom.WinggzInfiniteScrollListener;
import daldatix.khataforbusiness.response.CustomerDetails;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.MyApplication;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchForQueryActivity extends CustomAppActivity {
    public VolleySingleton volleySingleton;
    public ListView searchListView;
    /**
     * The same list instance the adapter displays, so every clear or add here must be followed by
     * notifyDataSetChanged. It stays null when onCreate returns early on an empty query.
     */
    public List<CustomerDetails> customerSearchList;
    public LinearLayout linearLayout;
    public ProgressBar progressBarBlue;
    public SearchAdapter searchAdapter;
    public SwipeRefreshLayout swipeRefreshLayout;
    public List<Integer> colorArray;
    public SharedPreferences sharedPreferences;

    /**
     * The 20 passed to the listener matches the sizeLimit sent with each request, and the listener
     * captures the query so every page uses the same keyword.
     */
    private AbsListView.OnScrollListener getNewOnScrollListener(final String query) {
        return new WinggzInfiniteScrollListener(20) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                searchCustomerByNameAndMobile(page, query);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Swipe-to-refresh is enabled only while the first row is fully at the top, so a
                // downward drag in mid-list scrolls the list instead of starting a refresh. An
                // empty list has no child 0, so the setting is left as it was.
                if (searchListView.getChildAt(0) != null) {
                    swipeRefreshLayout.setEnabled(searchListView.getFirstVisiblePosition() == 0 && searchListView.getChildAt(0).getTop() == 0);
                }
            }
        };
    }

    /**
     * Opened from a notification, it goes to the home screen; otherwise it finishes with RESULT_OK
     * through finishWithIntent.
     */
    private void goBack() {
        if (getIntent().getBooleanExtra("fromNotification", false)) {
            NavigationHelper.gotoHomeActivityFromNotificationAndHomeScreenShortcut(getApplicationContext());
        } else {
            finishWithIntent();
        }
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
    }

    private void layoutSettingsAndListeners(String query) {
        swipeRefreshLayout = findViewById(R.id.search_swipe_layout);
        linearLayout = findViewById(R.id.search_layout_lin);
        searchListView = findViewById(R.id.search_list);
        searchListView.setAdapter(searchAdapter);
        progressBarBlue = findViewById(R.id.search_all_progress);
        ViewStub emptyView = findViewById(R.id.search_stub);
        searchListView.setEmptyView(emptyView);
        // The click position indexes customerSearchList directly, which works because the adapter
        // is backed by that same list. Request code 77 is the one onActivityResult checks.
        searchListView.setOnItemClickListener((parent, view, position, id) -> {
            if (customerSearchList != null) {
                CustomerDetails customerDetails = customerSearchList.get(position);
                Intent mainIntent = new Intent(getApplicationContext(), CustomerDetailsActivity.class);
                mainIntent.putExtra("UiD", customerDetails.getuId());
                mainIntent.putExtra("position", position);
                startActivityForResult(mainIntent, 77);
            }
        });
        // Must run after the views above are assigned, since refreshList uses linearLayout and
        // searchListView.
        refreshList();
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The spinner stays on until a response or an error turns it off.
            swipeRefreshLayout.setRefreshing(true);
            refreshList();
        });
    }

    /**
     * Takes the query from the intent again rather than from a parameter, so every refresh
     * searches for the text the screen was opened with.
     */
    private void refreshList() {
        // Keeps the content layout hidden until the next response or error shows it again.
        linearLayout.setVisibility(View.GONE);
        String query = getIntent().getStringExtra("searchQuery");
        if (customerSearchList != null) {
            customerSearchList.clear();
        }
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
        // Replaces the old scroll listener with a new object, so its paging counters start again
        // for the now-empty list.
        searchListView.setOnScrollListener(getNewOnScrollListener(query));
    }

    /**
     * Each call fetches one page and appends to the list. For example, page 2 with query "ram"
     * sends keyword=ram, pageNo=2, sizeLimit=20.
     */
    private void searchCustomerByNameAndMobile(final int page, final String query) {
        swipeRefreshLayout.setRefreshing(true);
        CustomUrlBuilder builder = new CustomUrlBuilder();
        builder.setUrl(ServiceApi.SEARCH_CUSTOMER_WITH_NAME_AND_MOBILE);
        builder.addParameter("keyword", query);
        builder.addParameter("pageNo", page + "");
        builder.addParameter("sizeLimit", "20");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, builder.getUrlWithParams(),
                null, response -> {
            showApiError(response);
            Log.d("respSearchNameMobile", response + "");
            swipeRefreshLayout.setRefreshing(false);
            progressBarBlue.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
            try {
                // A missing "data" key, or a missing key on any row, throws and lands in the
                // catch. Rows already added stay in the list, and the catch notifies the adapter.
                JSONArray jsonArray = response.getJSONArray("data");
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (!jsonArray.isNull(i)) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            CustomerDetails details = new CustomerDetails();
                            details.setCustomerName(jsonObject.getString("name"));
                            details.setCustomerMobile(jsonObject.getString("mobileNo"));
                            details.setAmount(jsonObject.getString("amount"));
                            details.setJoinDate(jsonObject.getString("joiningDate"));
                            details.setTokenNumber(jsonObject.getString("tokenNo"));
                            details.setuId(jsonObject.getString("uid"));
                            details.setCustomerAddess(jsonObject.getString("address"));
                            details.setRelationState(jsonObject.getInt("relationState"));
                            details.setCustomerEmailAddress(jsonObject.getString("email"));
                            details.setCustomerProfileImage(jsonObject.getString("profile_image_url"));
                            // Rows are dropped if the list is null, which only happens when
                            // onCreate returned before creating it.
                            if (customerSearchList != null)
                                customerSearchList.add(details);
                        }
                    }
                }
                if (searchAdapter != null) {
                    searchAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (searchAdapter != null) {
                    searchAdapter.notifyDataSetChanged();
                }
            }
        }, this::showServerError) {
            @Override
            public Map<String, String> getHeaders() {
                // Reads the stored auth key on every request, so a key saved after this screen
                // opened is still used. The key is null if nothing is stored.
                String authenticationKey = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
                return GetHeaderValue.getHeaderRequest(null, null, null, authenticationKey);
            }
        };
        // Volley delivers both callbacks on the main thread, so the handlers can touch views
        // directly.
        volleySingleton.addToRequestQueue(request);
    }

    private void showServerError(VolleyError error) {
        swipeRefreshLayout.setRefreshing(false);
        progressBarBlue.setVisibility(View.GONE);
        linearLayout.setVisibility(View.VISIBLE);
        // A 401 is passed to the authentication handler. Other status codes, and failures with
        // no network response, show a short error message.
        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
            ServerAuthenticationErrorHandle.getError401.get401Error(getApplicationContext());
        } else {
            ToastHelper.showToastSmallLengthAtBottom(getApplicationContext(), "Unable to load results");
        }
    }

    /**
     * The list is rebuilt only for request 77 with RESULT_OK and an intent that has extras; any
     * other return leaves the current rows in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == 77 && resultCode == RESULT_OK) {
                if (data.getExtras() != null) {
                    refreshList();
                }
            }
        }
    }

    /**
     * Unlike goBack, this ignores the fromNotification extra and always finishes with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        finishWithIntent();
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_for_query);
        overridePendingTransition(R.anim.in_left, R.anim.in_right);
        String searchQuery = getIntent().getStringExtra("searchQuery");
        // On an empty query it returns before any field is set or any view is wired, so the screen
        // shows only its layout with no listeners.
        if (!StringHelper.isStringNotEmptyOrNotNull(searchQuery)) {
            ToastHelper.showToastSmallLengthAtBottom(getApplicationContext(), "Empty search query");
            return;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Result(s):  '" + searchQuery + "'");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        colorArray = BackgroundUtils.getColorArray(MyApplication.getAppContext());
        customerSearchList = new ArrayList<>();
        volleySingleton = VolleySingleton.getInstance(this);
        sharedPreferences = getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        // The adapter gets the same list instance that the request handler and refreshList change.
        searchAdapter = new SearchAdapter(getApplicationContext(), customerSearchList, colorArray);
        layoutSettingsAndListeners(searchQuery);
    }

    private void finishWithIntent() {
        // An empty intent is sent instead of null, so the caller's onActivityResult receives
        // non-null data.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goBack();
        }
        // After handling the home button it still returns the superclass result rather than
        // consuming the event.
        return super.onOptionsItemSelected(item);
    }
}
