/*
 * Lists the shops where the user is a customer, loading them page by page, 10 at a time, from
 * ServiceApi.GET_ALL_SHOP. Each response is parsed into MerchantDetails and appended to
 * merchantDetailsArrayList. The adapter holds that same list, so every change is followed by
 * notifyDataSetChanged. An endless-scroll listener bumps page and requests the next page. Tapping
 * a row opens MerchantCustomerHistoryActivity with request code 84, and a RESULT_OK reply carrying
 * "position" and "amount" overwrites that row's balance.
 */
package daldatix.khataforbusiness.acticvity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.adapter.SharedWithMeAdapter;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.BackgroundUtils;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.EndlessRecyclerOnScrollListener;
import daldatix.khataforbusiness.custom.NavigationHelper;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.response.MerchantDetails;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;
import daldatix.khataforbusiness.youtube.YoutubeDialogActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Show the list of shops the user is a customer of
 * provides list view.
 */
public class SharedWithMe extends CustomAppActivity implements SharedWithMeAdapter.ClickListener {
    private static final String VIDEO_ID = "dH85vow1-n4";
    public SharedWithMeAdapter customListSharedWithMeAdapter;
    public ProgressBar pgBar;
    public RelativeLayout relative;
    public RelativeLayout relativeLayoutStub;
    /**
     * The same list object is handed to the adapter in onCreate, so it is cleared or appended in
     * place and never reassigned.
     */
    public List<MerchantDetails> merchantDetailsArrayList;
    public SharedPreferences sharedPreferences;
    public RecyclerView recyclerView;
    /**
     * Current page, set to 1 in refreshList and raised by one on each onLoadMore.
     */
    public int page;
    public VolleySingleton volleySingleton;

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_with_me);
        overridePendingTransition(R.anim.in_left, R.anim.in_right);
        volleySingleton = VolleySingleton.getInstance(this.getApplicationContext());
        sharedPreferences = getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, MODE_PRIVATE);


        if (getSupportActionBar() != null) {
            // The default action bar is hidden and replaced by the toolbar set just below.
            getSupportActionBar().hide();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Toolbar toolbar = findViewById(R.id.toolbar_share_with_me);
        // navigation icon click goes back
        toolbar.setNavigationOnClickListener(back_listener);
        toolbar.setTitle(getResources().getString(R.string.i_am_customer_of));
        setSupportActionBar(toolbar);


        relative = findViewById(R.id.relative_shared_with_me);
        relativeLayoutStub = findViewById(R.id.shared_stub);
        relativeLayoutStub.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.shared_with_me_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(SharedWithMe.this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(mLayoutManager);

        merchantDetailsArrayList = new ArrayList<>();

        // The adapter gets this activity as its ClickListener, so row taps arrive in onItemClick.
        customListSharedWithMeAdapter = new SharedWithMeAdapter(getApplicationContext(), merchantDetailsArrayList, SharedWithMe.this);
        recyclerView.setAdapter(customListSharedWithMeAdapter);

        // Runs before pgBar is assigned below. The Volley callbacks that read pgBar are posted to
        // the main thread and only run after onCreate returns.
        refreshList();


        pgBar = findViewById(R.id.progrees_bar);
        pgBar.setVisibility(View.VISIBLE);
        BackgroundUtils.changeStatusBarColor(R.color.shared_action_col, this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_with_me_menu_black, menu);

        return super.onCreateOptionsMenu(menu);

    }

    /**
     * on item click action
     */
    @Override
    public void onItemClick(int p) {
        if (merchantDetailsArrayList == null) {
            return;
        }
        // p is used unchecked as an index. It is also sent as "position" so onActivityResult can
        // find the same row again.
        MerchantDetails merchantDetails = merchantDetailsArrayList.get(p);

        Intent intent = new Intent(getApplicationContext(), MerchantCustomerHistoryActivity.class);
        intent.putExtra("cardColor", merchantDetails.getBackgroundViewColor());
        intent.putExtra("customerName", merchantDetails.getmShopName());
        intent.putExtra("balance", merchantDetails.getMbalance());
        intent.putExtra("User_ID", merchantDetails.getmUid());
        intent.putExtra("mobileNo", merchantDetails.getmMobileNumber());
        intent.putExtra("position", p);
        // Request code 84 is the one onActivityResult checks before applying a returned balance.
        startActivityForResult(intent, 84);
    }

    /**
     * provides menu options
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.shared_with_me_video_black:
                Intent intent = new Intent(getApplicationContext(), YoutubeDialogActivity.class);
                intent.putExtra("videoId", VIDEO_ID);
                // Passes a null list under "videoIdList", so only the single "videoId" extra
                // carries a value.
                intent.putStringArrayListExtra("videoIdList", null);
                startActivity(intent);
                return true;
            case android.R.id.home:
                goBack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CustomAppActivity.trackScreenView("SharedWithMe");
    }


    /**
     * navigate to home screen from share with me screen
     */
    private void goBack() {

        if (getIntent().getBooleanExtra("fromNotification", false)) {
            NavigationHelper.gotoHomeActivityFromNotificationAndHomeScreenShortcut(getApplicationContext());
        } else {
            finish();
        }

        overridePendingTransition(R.anim.out_left, R.anim.out_right);
    }

    /**
     * implemented back listener
     */
    public View.OnClickListener back_listener = v -> goBack();

    /**
     * The fetch page.
     */
    public static void fetchPage(SharedWithMe sharedWithMe, int pageNumber) {
        // Static wrapper called from the anonymous scroll listener in refreshList.
        sharedWithMe.callListMethod(pageNumber);
    }

    /**
     * The call list method.
     */
    private void callListMethod(int pageNumber) {
        Log.d("RESPONSESHARED_", "pageNo " + pageNumber);

        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        // Page 0 is sent as 1 and any other number as itself; for example 0 becomes "1" and 3
        // becomes "3".
        customUrlBuilder.addParameter("pageNo", Integer.toString(pageNumber == 0 ? 1 : pageNumber));
        customUrlBuilder.addParameter("sizeLimit", String.valueOf(10));
        customUrlBuilder.setUrl(ServiceApi.GET_ALL_SHOP);


        //Creating JsonObjectRequest
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, customUrlBuilder.getUrlWithParams(), null, response -> {
            // On success the spinner is hidden and the content shown before parsing. A response
            // with a null or missing "data" adds nothing but still checks the empty state.
            showApiError(response);
            pgBar.setVisibility(View.GONE);
            relative.setVisibility(View.VISIBLE);
            Log.d("RESPONSESHARED_", "RESPONSE " + response);
            try {
                if (!response.isNull("data")) {
                    JSONArray array = response.getJSONArray("data");
                    getAllTxn(array);
                }
                showEmptyView();
            } catch (Exception e) {

            }

        }, volleyError -> {
            pgBar.setVisibility(View.GONE);
            relative.setVisibility(View.VISIBLE);
            // A failure hides the spinner too, then shows a 401 or general error through
            // showServerError.
            showServerError(volleyError);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Each request reads the stored auth key at send time, passing null if none is
                // saved.
                return GetHeaderValue.getHeaderRequest(null, null, null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));

            }
        };
        //Adding Request to Queue

        volleySingleton.addToRequestQueue(request);

    }

    /**
     * provides all json array values.
     */
    private void getAllTxn(JSONArray data) throws JSONException {
        // Rows are only appended, never cleared here, so each page adds to earlier ones. An empty
        // or null array just notifies the adapter and checks the empty state.
        if (data == null || data.length() == 0) {

        } else {
            for (int i = 0; i < data.length(); i++) {
                JSONObject p = data.getJSONObject(i);
                MerchantDetails detail = new MerchantDetails();
                // getString throws JSONException when a key is missing. That exception leaves
                // getAllTxn and is caught in the response handler of callListMethod.
                detail.setmShopName(p.getString("shopName"));

                detail.setMbalance(p.getString("balance"));
                detail.setmMobileNumber(p.getString("mobileNo"));
                detail.setmUid(p.getString("uniqueId"));


                merchantDetailsArrayList.add(detail);

            }
        }

        if ((customListSharedWithMeAdapter != null)) {
            customListSharedWithMeAdapter.notifyDataSetChanged();
        }
        showEmptyView();
    }

    /**
     * on refresh list data
     */
    private void refreshList() {
        // Empties the shared list and restarts at page 1 before the first request.
        if (merchantDetailsArrayList != null) {
            merchantDetailsArrayList.clear();
        }
        page = 1;
        callListMethod(page);

        // refreshList is called only from onCreate in this class, so one scroll listener is
        // attached.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                page++;
                fetchPage(SharedWithMe.this, page);

            }
        });

    }

    /**
     * show empty view
     */
    private void showEmptyView() {
        // Shows the stub only for a non-null empty list; a non-empty list leaves the stub's
        // visibility as it is.
        if (merchantDetailsArrayList != null && merchantDetailsArrayList.isEmpty()) {
            relativeLayoutStub.setVisibility(View.VISIBLE);
        }
    }

    /**
     * handles a failed list request: a 401 or any other error
     */
    private void showServerError(VolleyError volleyError) {
        NetworkResponse response = volleyError.networkResponse;
        // A 401 goes to the login handler. Other failures, including those with no response, say
        // that the list could not be loaded.
        if (response != null && response.statusCode == 401) {
            ServerAuthenticationErrorHandle.getError401.get401Error(getApplicationContext());
        } else {
            Toast.makeText(getApplicationContext(), R.string.something_went_wrong_text_toast, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * used to update the selected customer balance.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 84) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {

                    // The bounds check uses 0 when "position" is absent. For example, with 5 rows
                    // and position 2, row 2 is eligible, while position 5 is skipped.
                    if (merchantDetailsArrayList != null && merchantDetailsArrayList.size() > data.getIntExtra("position", 0)) {

                        // A missing "position" extra leaves every row unchanged.
                        if (data.hasExtra("position")) {
                            MerchantDetails merchantDetails = merchantDetailsArrayList.get(data.getIntExtra("position", 0));
                            // The returned "amount" must pass StringHelper.validateWithStringNull
                            // before it replaces the balance.
                            if (merchantDetails != null && StringHelper.validateWithStringNull(data.getStringExtra("amount"))) {
                                merchantDetails.setMbalance(data.getStringExtra("amount"));
                            }
                        }
                    }

                    // The adapter is refreshed for any RESULT_OK reply with data, even when no row
                    // changed.
                    if ((customListSharedWithMeAdapter != null)) {
                        customListSharedWithMeAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
