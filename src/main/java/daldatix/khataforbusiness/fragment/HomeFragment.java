/*
 * Shows the shop name and the shop's customers, using Volley to fetch the customer list from the
 * server into a list that backs the adapter. onCreateView binds the adapter to customerDetailsList
 * and starts the first fetch. Each successful response clears and refills that same list, then
 * notifies the adapter. Tapping a row opens the customer screen with request code 48. An OK result
 * sets toRefreshList, so the following onResume fetches again and also reinstalls the back-key
 * handler. Clicks and back presses go to the host through HomeInteraction.
 */
package daldatix.khataforbusiness.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.acticvity.CustomerDetailsActivity;
import daldatix.khataforbusiness.adapter.CustomerListAdaptor;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.response.CustomerDetails;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * First page of the home pager: the shop name, a menu button for the side drawer, and the list of
 * the shop's customers with their balances. The host must implement HomeInteraction. The list is
 * loaded when the view is created and again on the next resume after setToRefreshListOrNot(true).
 */
public class HomeFragment extends Fragment {

    /**
     * Set in onAttach from the host context; every click and back press of this fragment is routed
     * through it.
     */
    public HomeInteraction homeInteraction;
    public SharedPreferences sharedPreferences;
    public VolleySingleton volleySingleton;
    public TextView shopNameTv;
    public ListView customerListView;
    /**
     * The adapter and the click handler both work on this same list instance. It is cleared and
     * refilled in place, never replaced, so the adapter sees new rows after notifyDataSetChanged.
     */
    public List<CustomerDetails> customerDetailsList = new ArrayList<>();
    /**
     * One mark gives one reload: onResume resets it to false before fetching.
     */
    public boolean toRefreshList;

    public HomeFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails at attach time, not at the first click, when the host does not implement
        // HomeInteraction.
        try {
            homeInteraction = (HomeInteraction) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement HomeInteraction");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        volleySingleton = VolleySingleton.getInstance(getActivity());
        sharedPreferences = inflater.getContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        shopNameTv = view.findViewById(R.id.home_shop_name_tv);
        customerListView = view.findViewById(R.id.home_customer_list);
        // The empty view also shows before the first response arrives and after a response with no
        // usable records.
        customerListView.setEmptyView(view.findViewById(R.id.home_empty_tv));
        // The adapter is given customerDetailsList itself; the response handler refills that list
        // and calls notifyDataSetChanged on this adapter.
        customerListView.setAdapter(new CustomerListAdaptor(customerDetailsList));
        // 1 asks the host to open the shop details, 2 to open the side drawer.
        shopNameTv.setOnClickListener(v -> homeInteraction.interactionListener(1));
        view.findViewById(R.id.home_menu_tv).setOnClickListener(v -> homeInteraction.interactionListener(2));
        // position indexes straight into customerDetailsList, which relies on the rows matching
        // that list one-to-one and in the same order.
        customerListView.setOnItemClickListener((parent, row, position, id) -> {
            Intent intent = new Intent(getActivity(), CustomerDetailsActivity.class);
            intent.putExtra("UiD", customerDetailsList.get(position).getuId());
            intent.putExtra("position", position);
            // 48 is the code that onActivityResult checks before marking the list for refresh.
            startActivityForResult(intent, 48);
        });
        // Runs on every view creation, whether or not toRefreshList is set.
        getCustomerList();
        return view;
    }

    /**
     * Marks the customer list as stale (true) so that the next resume loads it again.
     */
    public void setToRefreshListOrNot(boolean toRefresh) {
        toRefreshList = toRefresh;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A balance may have changed on the customer's ledger screen.
        if (requestCode == 48 && resultCode == Activity.RESULT_OK) {
            setToRefreshListOrNot(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on each resume, so a shop name saved on another screen shows on return; an
        // empty string is shown when none is stored.
        String shopName = sharedPreferences.getString(SharedPreferencesConstant.SHOPNAME, "");
        shopNameTv.setText(shopName);
        if (toRefreshList) {
            // Cleared before the request starts, so a failed fetch does not retry on the next
            // resume.
            toRefreshList = false;
            getCustomerList();
        }
        // getView is null when the view has not been created or has been destroyed; the key
        // handler is then skipped.
        View view = getView();
        if (view == null) {
            return;
        }
        // Back closes the side drawer when it is open (true) and leaves the app otherwise (false).
        view.setFocusableInTouchMode(true);
        // The view must be focusable and focused to receive key events; otherwise the listener
        // below never fires.
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                // The drawer is looked up in the host activity; a missing activity or drawer
                // counts as closed, passing false.
                DrawerLayout drawerLayout = getActivity() == null ? null : getActivity().findViewById(R.id.navDrawer);
                homeInteraction.onHomeInteraction(drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START));
                // Only the release of Back is consumed; its press and all other keys return false
                // and keep their default handling.
                return true;
            }
            return false;
        });
    }

    /**
     * Loads the first page of active customers, in the list's default order.
     */
    private void getCustomerList() {
        CustomUrlBuilder urlBuilder = new CustomUrlBuilder();
        urlBuilder.setUrl(ServiceApi.CUSTOMER_LIST);
        // Only page 1 with sizeLimit 20 is requested; this fragment fetches no further pages.
        urlBuilder.addParameter("pageNo", "1");
        urlBuilder.addParameter("sizeLimit", "20");
        urlBuilder.addParameter("order", "1");
        urlBuilder.addParameter("relation_state", "1");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, urlBuilder.getUrlWithParams(), null, response -> {
            // The list is cleared only on success, so the old rows stay on screen while loading
            // and after a failed request.
            customerDetailsList.clear();
            // optJSONArray gives null when "data" is missing or is not an array; the loop
            // condition then ends at once, leaving the list empty.
            JSONArray data = response.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                // Each record is parsed on its own. getString throws on a missing key, and that
                // record is skipped. For example, with 3 records where the second lacks tokenNo, 2
                // rows are shown.
                try {
                    JSONObject jsonObject = data.getJSONObject(i);
                    CustomerDetails customerDetails = new CustomerDetails();
                    customerDetails.setCustomerName(jsonObject.getString("name"));
                    customerDetails.setCustomerMobile(jsonObject.getString("mobileNo"));
                    customerDetails.setJoinDate(jsonObject.getString("joiningDate"));
                    customerDetails.setuId(jsonObject.getString("uid"));
                    customerDetails.setAmount(jsonObject.getString("amount"));
                    customerDetails.setTokenNumber(jsonObject.getString("tokenNo"));
                    customerDetailsList.add(customerDetails);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ((CustomerListAdaptor) customerListView.getAdapter()).notifyDataSetChanged();
        }, error -> {
            // Only a 401 is acted on, and only while the fragment still has an activity; other
            // errors leave the list as it was.
            if (error.networkResponse != null && error.networkResponse.statusCode == 401 && getActivity() != null) {
                ServerAuthenticationErrorHandle.getError401.get401Error(getActivity());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // The auth key is read from preferences at request time, so a key saved after the
                // fragment was created is still used; it is null when none is stored.
                return GetHeaderValue.getHeaderRequest(null, null, null,
                        sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * interactionListener receives 1 from the shop name click and 2 from the menu click;
     * onHomeInteraction receives whether the drawer was open when Back was released.
     */
    public interface HomeInteraction {
        void interactionListener(int action);

        void onHomeInteraction(boolean data);
    }
}
