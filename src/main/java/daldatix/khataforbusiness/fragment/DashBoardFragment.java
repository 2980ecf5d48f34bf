/*
 * Dashboard screen of the home view: it lays out tiles that either open activities or call back
 * into the host through DashBoardInteraction. onAttach sets the host callback, and onCreateView
 * sets the Volley queue and preferences that the summary fetch in onResume uses. Every resume
 * requests the shop summary, updates the shop count and its singular or plural label, and installs
 * a back-key handler that forwards to the host. When the reminder-list or debit/credit screen
 * returns OK with "refreshList" set, the home list page of the view pager is flagged to reload.
 */
package daldatix.khataforbusiness.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.acticvity.CustomerListActivity;
import daldatix.khataforbusiness.acticvity.ReminderListActivity;
import daldatix.khataforbusiness.acticvity.SharedWithMe;
import daldatix.khataforbusiness.acticvity.TotalDebitAndCreditActivity;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.custom.PermissionUtils;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.utility.GetHTTP200ERROR;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.Map;

import org.json.JSONObject;

public class DashBoardFragment extends Fragment {

    public TextView shopTextTv;
    public LinearLayout floatingActionButton;

    public SharedPreferences sharedPreferences;

    /**
     * Tile containers bound in layoutSettings and wired in listeners.
     */
    public LinearLayout customerLinear,debitCreditLinear,transactionLinear;

    public TextView customerCountTv;
    public VolleySingleton volleySingleton;

    /**
     * viewShopCount is shown or hidden according to the summary response; autoReminderCard follows
     * the permission check in listeners.
     */
    public CardView viewShopCount,autoReminderCard;

    public RelativeLayout sharedWithMeRelative;

    /**
     * Set in onAttach; it receives add-customer clicks, the back key and the transactions tile (id
     * 62).
     */
    public DashBoardInteraction dashBoardInteraction;

    public DashBoardFragment() {
    }

    /**
     * GET on the shop summary endpoint with the auth header; the result only changes the count
     * card, label and count text.
     */
    private void getIamCustomerOfCount() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, ServiceApi.SHOP_SUMMARY,
                null,
                response -> {
                    Log.d("startSummary","end"+response);
                    // validateResponse needs an activity, so it runs only while the fragment is
                    // attached; the parsing below runs either way.
                    if(isAdded()){
                        GetHTTP200ERROR.validateResponse(getActivity(),response);
                    }
                    try {
                        // Status is compared as the string "200". A null "data" leaves the views
                        // as they were.
                        if ("200".equals(response.getString("statusCode"))) {
                            if (!response.isNull("data")) {
                                JSONObject shopSummaryJson = response.getJSONObject("data");
                                Log.d("shop_summary=", "" + shopSummaryJson);
                                // A missing "shopCounts" hides the count card, and a present one
                                // shows it.
                                if(shopSummaryJson.has("shopCounts")){
                                    String shopCount = shopSummaryJson.getString("shopCounts");
                                    try {
                                        // For example "0" or "1" gives the singular label and "3"
                                        // the plural. A non-numeric value skips the label change,
                                        // but the raw text is still shown below.
                                        int countOfShop = Integer.parseInt(shopCount);
                                        if (countOfShop <= 1) {
                                            shopTextTv.setText(getResources().getString(R.string.shop_txt_dashboard));
                                        } else {
                                            shopTextTv.setText(getResources().getString(R.string.shops_txt_dashboard));
                                        }
                                    } catch (Exception ignored) {
                                    }
                                    // Shows the raw string, even when it did not parse as a
                                    // number.
                                    customerCountTv.setText(""+shopCount);



                                    viewShopCount.setVisibility(View.VISIBLE);
                                }else{
                                    viewShopCount.setVisibility(View.GONE);
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                },
                error -> {
                    showServerError(error);
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                // Auth key read from preferences at send time; null if it has not been stored.
                return GetHeaderValue.getHeaderRequest(null, null, null,
                        sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    // Asks the first page of the view pager (the home list) to reload
    private void refreshListHome(Intent intent){
        if (intent != null) {
            boolean refreshList = intent.getBooleanExtra("refreshList", false);
            if (refreshList && getActivity() != null) {
                // Finds the pager page by the "android:switcher:<pagerId>:<position>" tag that
                // FragmentPagerAdapter assigns, at position 0, and the cast assumes that page is a
                // HomeFragment.
                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_home + ":" + 0);
                if (fragment != null) {
                    HomeFragment homeFragment = (HomeFragment) fragment;
                    // Only sets a flag; HomeFragment decides when to reload.
                    homeFragment.setToRefreshListOrNot(true);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("dashOnActivityRes", "onActivityResult: "+resultCode +" resultCode "+requestCode);
        // Both request codes lead to the same refresh, and only on RESULT_OK.
        if (requestCode == KhataConstants.REMINDER_LIST_CONSTANT && resultCode == Activity.RESULT_OK) {
            refreshListHome(data);

        }
        // 587 is the request code used when the debit/credit screen is opened.
        if(requestCode==587 && resultCode==Activity.RESULT_OK){
            refreshListHome(data);

        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement DashBoardInteraction fails at attach time.
            dashBoardInteraction = (DashBoardInteraction) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DashBoardInteraction");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These must be set before onResume, because the summary request uses both.
        volleySingleton = VolleySingleton.getInstance(getActivity());
        sharedPreferences = inflater.getContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);

        View view = inflater.inflate(R.layout.dashboard_with_reports, container, false);
        // Loaded once and reused on every floating-button click.
        Animation bounceAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce_animation);
        layoutSettings(view);
        listeners(bounceAnimation);
        return view;
    }

    private void layoutSettings(View view) {
        shopTextTv = view.findViewById(R.id.shop_text_dash_tv);
        floatingActionButton = view.findViewById(R.id.fab_add_cust_linear);
        viewShopCount = view.findViewById(R.id.viewShopCount);
        customerCountTv = view.findViewById(R.id.customer_of_count_tv);
        sharedWithMeRelative=view.findViewById(R.id.goto_iam_customer_of);
        customerLinear=view.findViewById(R.id.goto_customer_list);
        debitCreditLinear=view.findViewById(R.id.goto_debit_credit_details);
        transactionLinear=view.findViewById(R.id.goto_transactions);

        autoReminderCard=view.findViewById(R.id.payment_due_date_card);
    }

    private void listeners(Animation bounceAnimation) {

        autoReminderCard.setOnClickListener(paymentDueDateListener);
        transactionLinear.setOnClickListener(txnClickListner);
        customerLinear.setOnClickListener(customerListActivityListener);
        sharedWithMeRelative.setOnClickListener(sharedWithListner);
        debitCreditLinear.setOnClickListener(creditDebitclickListner);
        floatingActionButton.setOnClickListener(view1 -> {
            floatingActionButton.startAnimation(bounceAnimation);
            gotoAddCustomer();
        });

        // Both tiles are hidden only for a non-owner with the group feature on; in every other
        // case they are made visible again.
        if( !PermissionUtils.isOwner()  && PermissionUtils.isGroupFeatureEnabledDefaultFalse()){
            autoReminderCard.setVisibility(View.GONE);
            debitCreditLinear.setVisibility(View.GONE);
        }else{
            autoReminderCard.setVisibility(View.VISIBLE);
            debitCreditLinear.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Listener fields are created with the fragment and call getActivity and getContext only when
     * clicked.
     */
    public View.OnClickListener sharedWithListner = view1 -> {
        // Logs an analytics event before opening the shared-with-me screen.
        FirebaseEvent.setFirebaseEvent("ViewType","click","SHARED_WITH_ME_FROM_DASH",getContext());
        Intent customerOfintent = new Intent(getActivity(), SharedWithMe.class);
        startActivity(customerOfintent);
    };

    public View.OnClickListener creditDebitclickListner = view -> {
        Intent customerOfintent = new Intent(getActivity(), TotalDebitAndCreditActivity.class);
        customerOfintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        customerOfintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Started for a result so that onActivityResult can refresh the home list on return.
        startActivityForResult(customerOfintent,587);
    };


    public View.OnClickListener paymentDueDateListener = view -> {
        Intent intent = new Intent(getActivity(), ReminderListActivity.class);
        // Returns through onActivityResult with REMINDER_LIST_CONSTANT.
        startActivityForResult(intent, KhataConstants.REMINDER_LIST_CONSTANT);

    };

    public View.OnClickListener customerListActivityListener=view -> {
        Intent customerOfintent = new Intent(getActivity(), CustomerListActivity.class);
        customerOfintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        customerOfintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(customerOfintent);

    };

    public View.OnClickListener txnClickListner = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // Hands the fixed item id 62 to the host instead of opening a screen here.
            dashBoardInteraction.onInteraction(62);
        }
    };


    private void gotoAddCustomer() {
        // Always passes true to the host, which handles adding the customer.
        dashBoardInteraction.onPositiveInteraction(true);
    }

    private void setEvent(String eventCategoryName,String eventAction,String eventLabel){
        FirebaseEvent.setFirebaseEvent(eventCategoryName,eventAction,eventLabel,getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, before the view check, so the counts refresh each time the screen
        // comes back.
        getIamCustomerOfCount();
        if(getView()==null){
            return;
        }
        // The root view must be focusable and focused to receive key events, and the listener is
        // replaced on every resume.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Acting only on ACTION_UP makes one back press trigger the host once, not once
                // for down and again for up.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP && i == KeyEvent.KEYCODE_BACK) {
                    dashBoardInteraction.onNegativeInteraction();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Handles only HTTP 401, and only while attached to an activity; other errors are just logged.
     */
    private void showServerError(VolleyError error) {
        Log.d("statusLogout=", "" + error);
        if (error.networkResponse != null) {
            if (error.networkResponse.statusCode == 401) {
                if(getActivity() != null) {
                    ServerAuthenticationErrorHandle.getError401.get401Error(getActivity());
                    return;
                }
            }
        }
    }


    /**
     * Implemented by the host activity, which receives the add, back and item clicks.
     */
    public interface DashBoardInteraction {
        void onPositiveInteraction(boolean clicked);
        void onNegativeInteraction();

        void onInteraction(int itemId);
    }

}
