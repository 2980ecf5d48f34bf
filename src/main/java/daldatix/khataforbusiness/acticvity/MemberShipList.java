/*
 * Shows the membership plans as an expandable list: each group row is a plan, and its child rows
 * are that plan's features. A GET request fills membershipList through getAllTxn, and the adapter
 * reads that same list object. A plan row's button either opens a trial-activation dialog, whose
 * listeners come back through activateTrial to send a PUT request, or it opens
 * ShowPricingDetailsActivity. The static methods near the end pass calls through to private
 * instance methods, so listener classes and inner code can reach them. A 401 on the plan-list
 * request goes to the shared authentication handler.
 */
package daldatix.khataforbusiness.acticvity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import app.clicks.GroupClickListener;
import app.errors.QuietErrorListener;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.NavigationHelper;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.custom.WinggzInfiniteScrollListener;
import daldatix.khataforbusiness.response.CreditsMemberShip;
import daldatix.khataforbusiness.response.MemberShipDetails;
import daldatix.khataforbusiness.response.MemberShipDetailsWithFeatures;
import daldatix.khataforbusiness.response.PurchaseCreditResponse;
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

public class MemberShipList extends CustomAppActivity {

    /**
     * Hidden while a refresh is running and shown again when a successful response arrives. It
     * stays hidden after a failed request.
     */
    public RelativeLayout relativeLayout;
    public VolleySingleton volleySingleton;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The same list object is handed to the adapter as memberShipDets. refreshList clears it and
     * getAllTxn appends to it, so replacing the object would leave the adapter showing a stale
     * list.
     */
    public List<MemberShipDetails> membershipList;
    public CustomAdaptorForMembership customAdaptorForMembership;
    public ExpandableListView expandableListView;
    /**
     * Holds the auth key used in every request header, and the multi-user flag that a successful
     * trial activation writes.
     */
    public SharedPreferences sharedPreferences;

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.membership_list_new_layout);
        overridePendingTransition(R.anim.in_left, R.anim.in_right);
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        sharedPreferences = getApplicationContext()
                .getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.memb_plan));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        swipeRefreshLayout = findViewById(R.id.membership_swiperefresh_layout);

        relativeLayout = findViewById(R.id.relative_membership);
        ViewStub viewStub = findViewById(R.id.stub_membership);
        expandableListView = findViewById(R.id.membership_expandable_list);
        // The stub is shown whenever the adapter reports zero groups, for example after a refresh
        // clears the list.
        expandableListView.setEmptyView(viewStub);

        membershipList = new ArrayList<>();
        // The adapter receives the live membershipList rather than a copy. The data later fetched
        // from the network shows up through this shared reference once notifyDataSetChanged runs.
        customAdaptorForMembership = new CustomAdaptorForMembership(getApplicationContext(), membershipList, expandableListView);

        expandableListView.setAdapter(customAdaptorForMembership);

        swipeRefreshLayout.setOnRefreshListener(this::refreshList);
        // Loads on first open. The spinner and the hidden layout are set inside refreshList before
        // the request goes out.
        refreshList();
        // Group clicks are handed to GroupClickListener.instance and the default indicator is
        // removed, because group rows draw their own arrow icons.
        disablingExpandableListOnClick();
        expandableListView.setOnScrollListener(getNewOnScrollListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreenView("MemberShipList");
    }

    private AbsListView.OnScrollListener getNewOnScrollListener() {
        // The base listener receives 10 as its constructor argument. This activity adds nothing in
        // loadMore, so scrolling never fetches more plans.
        return new WinggzInfiniteScrollListener(10) {

            @Override
            public void loadMore(int page, int totalItemsCount) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                boolean firstItemVisible = (expandableListView.getFirstVisiblePosition() == 0);
                if (firstItemVisible) {
                    if (expandableListView.getChildAt(0) != null
                            && expandableListView.getChildAt(0).getTop() == 0) {

                    }
                }
                // Logs the first visible position on every scroll callback.
                Log.d("positionForScrolling", firstVisibleItem + "");
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pull-to-refresh is only allowed when the list is scrolled to the very top
                try {
                    // With no children, as when the list is empty, the swipe layout keeps its
                    // previous enabled state. A non-null first child whose top is 0 at position 0
                    // turns swipe on; any other case turns it off.
                    if (expandableListView.getChildAt(0) != null) {
                        swipeRefreshLayout.setEnabled(expandableListView.getFirstVisiblePosition() == 0 && expandableListView.getChildAt(0).getTop() == 0);
                    }
                } catch (Exception e) {

                }

            }
        };
    }

    /**
     * Clears the data before the request, so the response rebuilds the list from scratch instead
     * of appending duplicates. It runs from onCreate, from pull-to-refresh and from
     * triggerRefresh.
     */
    private void refreshList() {
        if (membershipList != null) {
            membershipList.clear();
        }
        // Hides the content and shows the spinner until getMemberShipList's response handler
        // reverses both.
        relativeLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);
        getMemberShipList();
    }

    private void openConfirmationPopup(String memberShipId) {
        // Both buttons get null listeners here. The real handlers are attached in
        // ActivateTrialShowListener.onShow, so a positive tap leaves the dialog open until the PUT
        // response arrives. setCancelable(true) still lets back or an outside tap close it.
        AlertDialog alertDialog = new android.app.AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.activate_trial_membership_text))
                .setCancelable(true)
                .setPositiveButton(
                        getResources().getString(R.string.yes1) + ", " + getResources().getString(R.string.activate)
                        , null)
                .setNegativeButton(getResources().getString(R.string.cancel1), null)
                .create();
        alertDialog.setOnShowListener(new ActivateTrialShowListener(this, alertDialog, memberShipId));
        alertDialog.show();
    }

    /**
     * Sends a PUT with no body to the trial endpoint, with the membership id as the mId query
     * parameter. The dialog stays up during the call and is closed by the response handler.
     */
    private void activateTrailMembership(AlertDialog alertDialog, String membershipId) {
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.ASSIGN_TRIAL_MEMBERSHIP);
        customUrlBuilder.addParameter("mId", String.valueOf(membershipId));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, customUrlBuilder.getUrlWithParams(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                showApiError(response);
                try {
                    // org.json getString turns a numeric 200 into "200" as well, so both forms
                    // match. If statusCode is missing, the exception skips the dismiss below and
                    // the dialog stays open.
                    if ("200".equals(response.getString("statusCode"))) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // On success, the stored multi-user flag is set to false before the screen
                        // closes. Later readers of that preference see the new value.
                        editor.putBoolean(KhataConstants.DOES_SHOP_HAVE_MULTI_USER, false);
                        editor.apply();
                        Toast.makeText(getApplicationContext(), "" + response.getString("message"), Toast.LENGTH_LONG).show();
                        triggerGoBack(MemberShipList.this);
                    }
                    // Runs whenever statusCode could be read, whether it was 200 or not. On
                    // failure the user stays on this screen with the dialog closed.
                    alertDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, QuietErrorListener.instance) {
            @Override
            public Map<String, String> getHeaders() {
                // The auth key comes from preferences on each request. It is null when none has
                // been stored.
                return GetHeaderValue.getHeaderRequest(null, null, null,
                        sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Static entry point used by ActivateTrialConfirmClickListener to reach the private
     * activateTrailMembership on the given activity.
     */
    public static void activateTrial(MemberShipList customAdaptorForMembership, AlertDialog alertDialog, String membershipId) {
        customAdaptorForMembership.activateTrailMembership(alertDialog, membershipId);
    }

    /**
     * An inner class, so it can use the activity's resources, startActivity and the static helpers
     * with MemberShipList.this. It renders groups from memberShipDets and children from each
     * plan's feature list.
     */
    public class CustomAdaptorForMembership extends BaseExpandableListAdapter {
        public final Context context;
        public final List<MemberShipDetails> memberShipDets;
        public final ExpandableListView expandableListView;

        /**
         * -1 means no group has been recorded yet. It is updated only in the collapse branch of
         * the group row's details click.
         */
        public int lastExpandedPosition = -1;


        public CustomAdaptorForMembership(Context context, List<MemberShipDetails> memberShipDets, ExpandableListView expandableListView) {
            this.context = context;
            this.memberShipDets = memberShipDets;
            this.expandableListView = expandableListView;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Children are the plan's feature entries, indexed directly. childPosition must be
            // below getChildrenCount for the same group.
            return memberShipDets.get(groupPosition).getMemberShipDetailsWithFeatures().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            final MemberShipDetailsWithFeatures memberShipDetailsWithFeatures = (MemberShipDetailsWithFeatures) getChild(groupPosition, childPosition);
            // A row is inflated only when no recycled view is offered. A recycled row keeps the
            // text and visibility set for the child it showed before.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.item_for_member_ship_package_details, null);
            }

            CardView cardViewMessage = convertView.findViewById(R.id.card_messages);

            TextView featureName = convertView.findViewById(R.id.featureName);

            TextView creditsPurchased = convertView.findViewById(R.id.creditsPurchased);

            TextView credit_membership_tv = convertView.findViewById(R.id.credits_membership_tv);

            RelativeLayout circles = convertView.findViewById(R.id.circles);

            TextView freeCredits = convertView.findViewById(R.id.freeCred);


            // special hack for SMS

            if (memberShipDetailsWithFeatures.getFeatureName().equalsIgnoreCase("Sms")) {
                featureName.setText("SMS");
            } else if (memberShipDetailsWithFeatures.getFeatureType() == 3) {
                featureName.setText("Customers");
            } else {
                featureName.setText(memberShipDetailsWithFeatures.getFeatureName());
            }

            // The message card appears only for an SMS feature outside the first group. Group 0
            // never shows it.
            if (groupPosition != 0 && memberShipDetailsWithFeatures.getFeatureName().equalsIgnoreCase("Sms")) {
                cardViewMessage.setVisibility(View.VISIBLE);
            } else {
                cardViewMessage.setVisibility(View.GONE);
            }

            if (memberShipDetailsWithFeatures.isCreditBased()) {
                // getAllTxn always attaches a CreditsMemberShip and a PurchaseCreditResponse, so
                // features parsed there never take this branch. Their unset fields decide
                // visibility below instead.
                if (memberShipDetailsWithFeatures.getCreditsMemberShip() == null && memberShipDetailsWithFeatures.getPurchaseCreditResponse() == null) {
                    credit_membership_tv.setVisibility(View.GONE);
                    creditsPurchased.setVisibility(View.GONE);
                    circles.setVisibility(View.GONE);
                    freeCredits.setVisibility(View.GONE);
                }

                // /*1.*/Free Credits
                if (memberShipDetailsWithFeatures.getCreditsMemberShip() != null
                        && Double.parseDouble(memberShipDetailsWithFeatures.getCreditsMemberShip().getCreditsFree()) > 0) {
                    credit_membership_tv.setVisibility(View.VISIBLE);

                    circles.setVisibility(View.VISIBLE);
                    freeCredits.setVisibility(View.VISIBLE);
                    String freeCreditsValue = memberShipDetailsWithFeatures.getCreditsMemberShip().getCreditsFree();
                    // Free credits are rounded to a whole number for display. For example, "12.6"
                    // parses to 12.6, Math.round gives 13, and the text shows "13"; "12.5" also
                    // gives 13.
                    String p = String.valueOf(Math.round(Double.parseDouble(freeCreditsValue)));
                    memberShipDetailsWithFeatures.getMemberShip();
                    credit_membership_tv.setText(p);

                } else {
                    credit_membership_tv.setVisibility(View.GONE);
                    freeCredits.setVisibility(View.GONE);
                }

                // /* 2. Purchased Credits */
                if (memberShipDetailsWithFeatures.getPurchaseCreditResponse() != null
                        && memberShipDetailsWithFeatures.getPurchaseCreditResponse().getPricing() != null) {
                    creditsPurchased.setVisibility(View.VISIBLE);

                    circles.setVisibility(View.VISIBLE);

                    if (memberShipDetailsWithFeatures.getFeatureName().equalsIgnoreCase("Sms")) {
                        // Example: pricing "0.25" and currency "INR" give "For more SMS, buy @
                        // 0.25 INR/SMS ". Other features use the same opening text but end with
                        // "/" and the feature name.
                        creditsPurchased.setText("For more SMS, buy @ " + memberShipDetailsWithFeatures.getPurchaseCreditResponse().getPricing()
                                + " " +
                                memberShipDetailsWithFeatures.getPurchaseCreditResponse().getCurrency() + "/SMS ");
                    } else {
                        creditsPurchased.setText("For more SMS, buy @ " + memberShipDetailsWithFeatures.getPurchaseCreditResponse().getPricing()
                                + " " + memberShipDetailsWithFeatures.getPurchaseCreditResponse().getCurrency() + "/" + memberShipDetailsWithFeatures.getFeatureName());
                    }

                } else {
                    creditsPurchased.setVisibility(View.GONE);
                }

            } else {
                // Features that are not credit-based drop the circle indicator and clear the
                // free-credit number.
                circles.setVisibility(View.GONE);
                credit_membership_tv.setText("");

            }


            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each plan's feature list size drives how many child rows the view asks for.
            return memberShipDets.get(groupPosition).getMemberShipDetailsWithFeatures().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return memberShipDets.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // Counts plans currently in the shared list. It is zero right after refreshList clears
            // it, which brings up the empty view.
            return memberShipDets.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
            final MemberShipDetails memberShipDetails = (MemberShipDetails) getGroup(groupPosition);
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Group rows follow the same recycle rule as child rows, so every field below is
                // set again on each bind.
                convertView = infalInflater.inflate(R.layout.item_member_ship, null);
            }
            RelativeLayout morelyt = convertView.findViewById(R.id.more_details_relative);
            TextView packge_name = convertView.findViewById(R.id.packge_name);
            ImageView moreImg = convertView.findViewById(R.id.more_details_icn);
            ImageView moreImgdown = convertView.findViewById(R.id.more_details_icn_up);
            TextView priceing = convertView.findViewById(R.id.priceing);
            TextView validity_days_tv = convertView.findViewById(R.id.validity_days_tv);

            Button buy = convertView.findViewById(R.id.buy_btn);
            Button renew_btn = convertView.findViewById(R.id.renew_btn);

            TextView message_membership_tv = convertView.findViewById(R.id.message_membership_tv);


            String p = memberShipDetails.getMemberShipName();
            // Capitalises the first letter and lowercases the rest. For example, "GOLD plan"
            // becomes "Gold plan". The name must be non-empty for substring(0, 1) to succeed.
            p = p.substring(0, 1).toUpperCase() + p.substring(1).toLowerCase();

            packge_name.setText(p);

            // Type 1 plans show no price and a lifetime validity label. Other types show a rounded
            // price and their period.
            if (memberShipDetails.getMemberShipType() == 1) {
                priceing.setText("");
            } else {
                // The price string is parsed and rounded to a whole number. For example, "499.50"
                // rounds to 500 and displays as "500 INR" when the currency is "INR".
                String priceStr = String.valueOf(Math.round(Double.parseDouble(memberShipDetails.getMemberShipPricing())));
                priceing.setText(priceStr + " " + memberShipDetails.getCurrency());
            }


            if (memberShipDetails.getMemberShipType() == 1) {
                validity_days_tv.setText(getResources().getString(R.string.lifetime));
            } else {
                // Joins the numeric period and the type text. For example, 30 and "days" give "30
                // days".
                validity_days_tv.setText(memberShipDetails.getMemberShipValidtiyPeriod() + " " + memberShipDetails.getMemberShipValidityType());
            }

            String message = memberShipDetails.getMessage();
            // The message is shown only if StringHelper.validateWithStringNull accepts it.
            // Otherwise the text is cleared, so a recycled row never keeps another plan's message.
            if (StringHelper.validateWithStringNull(message)) {
                message_membership_tv.setText(message);
            } else {
                message_membership_tv.setText("");
            }

            // isExpanded is captured when the row is bound, so the click acts on the state at that
            // moment. Each branch also updates the model's expanded flag, which is what the arrow
            // icons read on the next bind.
            morelyt.setOnClickListener(v -> {

                if (isExpanded) {
                    // Before collapsing this group, any different group recorded in
                    // lastExpandedPosition is collapsed too. This group then becomes the recorded
                    // one.
                    if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                        expandableListView.collapseGroup(lastExpandedPosition);
                    }
                    lastExpandedPosition = groupPosition;
                    // Scrolls the tapped group to the top through setPosition, then collapses it.
                    scrollToPosition(MemberShipList.this, groupPosition);

                    expandableListView.collapseGroup(groupPosition);
                    memberShipDetails.setExpandedOrNot(false);
                    moreImgdown.setVisibility(View.GONE);
                    moreImg.setVisibility(View.VISIBLE);
                } else {
                    // Expanding does not update lastExpandedPosition. Only the collapse path
                    // records a position.
                    expandableListView.expandGroup(groupPosition);
                    memberShipDetails.setExpandedOrNot(true);
                    moreImgdown.setVisibility(View.VISIBLE);
                    moreImg.setVisibility(View.GONE);
                }
            });

            // The arrows follow the model flag rather than isExpanded, so a recycled row shows the
            // arrow for the plan it now displays.
            if (memberShipDetails.isExpandedOrNot()) {
                moreImgdown.setVisibility(View.VISIBLE);
                moreImg.setVisibility(View.GONE);
            } else {
                moreImgdown.setVisibility(View.GONE);
                moreImg.setVisibility(View.VISIBLE);
            }

            // Button states: a type 1 plan that is assignable and active shows the activate
            // button. A non-assignable plan active on the shop shows a disabled "active" label. An
            // assignable plan active on the shop in renew state shows only renew. An assignable
            // plan active on the shop outside renew state shows the disabled label. Any other
            // assignable plan shows buy-now. Everything else hides the buy button.
            if (memberShipDetails.getMemberShipType() == 1) {
                if (memberShipDetails.isAssignable() && memberShipDetails.isActive()) {
                    buy.setVisibility(View.VISIBLE);
                    buy.setText(getResources().getString(R.string.activate));

                } else {
                    buy.setVisibility(View.GONE);
                }
            } else if (!memberShipDetails.isAssignable() && memberShipDetails.isActiveOnShop()) {
                buy.setVisibility(View.VISIBLE);
                buy.setText(getResources().getString(R.string.active));
                // The white background and disabled state mark this as a status label rather than
                // an action.
                buy.setBackgroundColor(getResources().getColor(R.color.white));
                buy.setEnabled(false);
            } else if (memberShipDetails.isAssignable()) {
                if (memberShipDetails.isActiveOnShop() && memberShipDetails.isRenewState()) {
                    buy.setVisibility(View.GONE);
                    renew_btn.setVisibility(View.VISIBLE);
                    renew_btn.setEnabled(true);
                } else {
                    renew_btn.setVisibility(View.GONE);
                    renew_btn.setEnabled(false);
                    if (memberShipDetails.isActiveOnShop() && !memberShipDetails.isRenewState()) {
                        buy.setVisibility(View.VISIBLE);
                        buy.setText(getResources().getString(R.string.active));
                        buy.setBackgroundColor(getResources().getColor(R.color.white));
                        buy.setEnabled(false);
                    } else {
                        buy.setVisibility(View.VISIBLE);
                        buy.setText(getResources().getString(R.string.buynow));
                    }
                }
            } else {
                buy.setVisibility(View.GONE);
            }

            // The click repeats the activation test used for visibility, so only type 1,
            // assignable, active plans open the trial dialog. Every other visible buy button opens
            // the pricing screen.
            buy.setOnClickListener(v -> {
                if (memberShipDetails.getMemberShipType() == 1 && memberShipDetails.isAssignable() && memberShipDetails.isActive()) {
                    openConfirmation(MemberShipList.this, memberShipDetails.getMembershipId());
                } else {
                    Intent intent = new Intent(getApplicationContext(), ShowPricingDetailsActivity.class);
                    // The "uid" extra carries getMembershipId(), not the parsed uid field.
                    // "validityPeriodDays" carries the validity type text, not a day count.
                    intent.putExtra("uid", memberShipDetails.getMembershipId());
                    intent.putExtra("validityPeriod", memberShipDetails.getMemberShipValidtiyPeriod());
                    intent.putExtra("validityPeriodDays", memberShipDetails.getMemberShipValidityType());
                    intent.putExtra("startDate", memberShipDetails.getMemberShipStartDate());
                    intent.putExtra("packageName", memberShipDetails.getMemberShipName());
                    intent.putExtra("memberShipType", memberShipDetails.getMemberShipType());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            });

            // Renew opens the same pricing screen with the same extras as the buy-now path.
            renew_btn.setOnClickListener(v -> {
                Intent intent = new Intent(getApplicationContext(), ShowPricingDetailsActivity.class);
                intent.putExtra("uid", memberShipDetails.getMembershipId());
                intent.putExtra("validityPeriod", memberShipDetails.getMemberShipValidtiyPeriod());
                intent.putExtra("validityPeriodDays", memberShipDetails.getMemberShipValidityType());
                intent.putExtra("startDate", memberShipDetails.getMemberShipStartDate());
                intent.putExtra("packageName", memberShipDetails.getMemberShipName());
                intent.putExtra("memberShipType", memberShipDetails.getMemberShipType());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            });

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows cannot be selected, so feature rows react to no taps.
            return false;
        }

        /**
         * Adds the plan only if no equal entry is already present, as judged by equals. The
         * feature is then appended to the first equal entry's list, so repeated calls with the
         * same plan group all their features under one row.
         */
        public void addItem(MemberShipDetailsWithFeatures memberShipDetailsWithFeatures, MemberShipDetails memberShipDetails) {

            if (!memberShipDets.contains(memberShipDetails)) {
                memberShipDets.add(memberShipDetails);
            }

            /*
             * Implementation of internal grouping
             */
            int index = memberShipDets.indexOf(memberShipDetails);
            ArrayList<MemberShipDetailsWithFeatures> memberShipDetailsWithFeaturesList = memberShipDets.get(index).getMemberShipDetailsWithFeatures();
            memberShipDetailsWithFeaturesList.add(memberShipDetailsWithFeatures);
            memberShipDets.get(index).setMemberShipDetailsWithFeatures(memberShipDetailsWithFeaturesList);
        }
    }

    private void disablingExpandableListOnClick() {

        expandableListView.setOnGroupClickListener(GroupClickListener.instance);

        // A null indicator removes the default expand arrow. Group rows draw their own arrows from
        // the expanded flag.
        expandableListView.setGroupIndicator(null);
    }


    private void getMemberShipList() {
        // Fetches all plans with a GET that carries the stored auth key. On success it hands the
        // "data" array to getAllTxn through loadTransactions.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, ServiceApi.GET_MEMBER_SHIP, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("reponseTxn", response.toString());

                showApiError(response);

                // Content reappears and the spinner stops before parsing, so both happen even if
                // "data" is absent or parsing fails.
                relativeLayout.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);

                try {
                    // isNull is true for a missing key and for a JSON null, so either leaves the
                    // cleared list empty and the empty view shows.
                    if (!response.isNull("data")) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        loadTransactions(MemberShipList.this, jsonArray);
                    }
                } catch (Exception e) {

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the spinner stops. relativeLayout stays hidden, and
                // showServerError reacts only to 401.
                swipeRefreshLayout.setRefreshing(false);
                reportServerError(MemberShipList.this, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null, null,
                        sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }

        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Static entry point that lets the anonymous response listener run the private getAllTxn.
     */
    public static void loadTransactions(MemberShipList customAdaptorForMembership, JSONArray jsonArray) {
        customAdaptorForMembership.getAllTxn(jsonArray);
    }

    /**
     * Builds one MemberShipDetails per element of "data". Each element is parsed in its own try,
     * so a missing required key or a type mismatch drops only that plan and the loop goes on.
     */
    private void getAllTxn(JSONArray jsonArray) {

        for (int i = 0; i < jsonArray.length(); i++) {

            try {
                final JSONObject jsonObjectData = jsonArray.getJSONObject(i);


                MemberShipDetails memberShipDetails = new MemberShipDetails();

                // message is optional. Every key from name to active is required, and a missing
                // one throws before the plan is added.
                if (jsonObjectData.has("message"))
                    memberShipDetails.setMessage(jsonObjectData.getString("message"));

                memberShipDetails.setMemberShipName(jsonObjectData.getString("name"));
                memberShipDetails.setMemberShipPricing(jsonObjectData.getString("pricing"));
                memberShipDetails.setCurrency(jsonObjectData.getString("currency"));
                memberShipDetails.setMemberShipValidtiyPeriod(jsonObjectData.getInt("validtiyPeriod"));
                memberShipDetails.setMemberShipValidityType(jsonObjectData.getString("validityType"));
                memberShipDetails.setMemberShipUid(jsonObjectData.getString("uid"));
                memberShipDetails.setMemberShipType(jsonObjectData.getInt("type"));
                memberShipDetails.setMemberShipStartDate(jsonObjectData.getString("fromTime"));
                memberShipDetails.setMemberShipEndDate(jsonObjectData.getString("endOnTime"));
                memberShipDetails.setActiveOnShop(jsonObjectData.getBoolean("active_on_shop"));
                memberShipDetails.setMembershipId(jsonObjectData.getString("membershipId"));
                memberShipDetails.setAssignable(jsonObjectData.getBoolean("assignable"));
                memberShipDetails.setActive(jsonObjectData.getBoolean("active"));


                // shopMembership is optional. When it is present, validUpto, stateExpired and
                // renewState are required, and stateType is read only when it is non-null.
                if (!jsonObjectData.isNull("shopMembership")) {
                    final JSONObject jsonObjectShopMembership = jsonObjectData.getJSONObject("shopMembership");
                    memberShipDetails.setValidUpto(jsonObjectShopMembership.getString("validUpto"));
                    memberShipDetails.setStateExpired(jsonObjectShopMembership.getBoolean("stateExpired"));
                    if (!jsonObjectShopMembership.isNull("stateType")) {
                        memberShipDetails.setStateType(jsonObjectShopMembership.getInt("stateType"));
                    }
                    memberShipDetails.setRenewState(jsonObjectShopMembership.getBoolean("renewState"));

                }

                // Features are set on the plan only when at least one is parsed. Otherwise the
                // plan keeps whatever feature list MemberShipDetails starts with.
                ArrayList<MemberShipDetailsWithFeatures> memberShipDetailsWithFeatures = new ArrayList<>();

                if (!jsonObjectData.isNull("features")) {
                    JSONArray jsonArrayFeatures = jsonObjectData.getJSONArray("features");
                    for (int k = 0; k < jsonArrayFeatures.length(); k++) {
                        JSONObject jsonObjectFeatures = jsonArrayFeatures.getJSONObject(k);
                        MemberShipDetailsWithFeatures memberShipDetailsWithFeatures1 = new MemberShipDetailsWithFeatures();
                        memberShipDetailsWithFeatures1.setFeatureName(jsonObjectFeatures.getString("featureName"));
                        memberShipDetailsWithFeatures1.setFeatureType(jsonObjectFeatures.getInt("featureType"));
                        memberShipDetailsWithFeatures1.setCreditBased(jsonObjectFeatures.getBoolean("creditBased"));
                        memberShipDetailsWithFeatures1.setActive(jsonObjectFeatures.getBoolean("active"));
                        // Every feature records its parent plan's type, read again from the plan
                        // object.
                        memberShipDetailsWithFeatures1.setMemberShip(jsonObjectData.getInt("type"));

                        // Created even when "credits" is null, so getChildView always receives an
                        // object; its fields stay unset in that case.
                        CreditsMemberShip creditsMemberShip = new CreditsMemberShip();
                        if (!jsonObjectFeatures.isNull("credits")) {
                            JSONObject jsonObject1 = jsonObjectFeatures.getJSONObject("credits");

                            creditsMemberShip.setCreditTotal(jsonObject1.getString("creditTotal"));
                            creditsMemberShip.setCreditsFree(jsonObject1.getString("creditsFree"));
                            creditsMemberShip.setCreditsPurchased(jsonObject1.getString("creditsPurchased"));
                        }

                        // Always attached to the feature. When purchageCredits is null its pricing
                        // stays unset, and getChildView uses that to hide the purchased-credit
                        // text.
                        PurchaseCreditResponse purchaseCreditResponse = new PurchaseCreditResponse();

                        if (!jsonObjectFeatures.isNull("purchageCredits")) {
                            JSONObject jsonObject2 = jsonObjectFeatures.getJSONObject("purchageCredits");
                            purchaseCreditResponse.setCurrency(jsonObject2.getString("currency"));
                            purchaseCreditResponse.setPricing(jsonObject2.getString("pricing"));
                            purchaseCreditResponse.setQuantity(jsonObject2.getDouble("quantity"));
                            Log.d("setPricing", jsonObject2.getString("pricing"));
                            Log.d("setQuantity", jsonObject2.getDouble("quantity") + "");
                        }

                        memberShipDetailsWithFeatures1.setPurchaseCreditResponse(purchaseCreditResponse);
                        memberShipDetailsWithFeatures1.setCreditsMemberShip(creditsMemberShip);

                        memberShipDetailsWithFeatures.add(memberShipDetailsWithFeatures1);


                        // Re-sets the same list object on each feature. The end result is the full
                        // feature list for this plan.
                        memberShipDetails.setMemberShipDetailsWithFeatures(memberShipDetailsWithFeatures);
                    }
                }
                // Added only after every feature parsed, so an error in any one feature drops the
                // whole plan.
                membershipList.add(memberShipDetails);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // A single refresh after the loop redraws all rows from the rebuilt list.
        if (customAdaptorForMembership != null) {
            customAdaptorForMembership.notifyDataSetChanged();
        }
    }


    // Group clicks are consumed so that groups only expand through the details button
    public static boolean consumeGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        // Returning true tells ExpandableListView the click is handled, so its default toggle does
        // not run.
        return true;
    }
    /**
     * Static pass-throughs like this one let the adapter and listeners call private methods on a
     * given activity instance.
     */
    public static void openConfirmation(MemberShipList customAdaptorForMembership, String memberShipId) {
      customAdaptorForMembership.openConfirmationPopup(memberShipId);
    }

    public static void reportServerError(MemberShipList customAdaptorForMembership, VolleyError error) {
      customAdaptorForMembership.showServerError(error);
    }

    public static void scrollToPosition(MemberShipList customAdaptorForMembership, int groupPosition) {
      customAdaptorForMembership.setPosition(groupPosition);
    }

    public static void triggerGoBack(MemberShipList memberShipList) {
        memberShipList.goBack();
    }

    /**
     * Clears the list and fetches again through refreshList, with the same spinner and
     * hidden-layout steps.
     */
    public static void triggerRefresh(MemberShipList memberShipList) {
        memberShipList.refreshList();
    }

    private void goBack() {
        // A screen opened from a notification goes to the home screen through NavigationHelper.
        // Otherwise the activity just finishes.
        if (getIntent().getBooleanExtra("fromNotification", false)) {
            NavigationHelper.gotoHomeActivityFromNotificationAndHomeScreenShortcut(getApplicationContext());
        } else {
            finish();
        }
        // The exit animation runs on both paths.
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
    }

    private void setPosition(int groupPosition) {
        // Moves the given position to the top edge with a 0 px offset over a 400 ms scroll.
        expandableListView.smoothScrollToPositionFromTop(groupPosition, 0, 400);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow uses the same exit path as the back button, and the call still
        // falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            goBack();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showServerError(VolleyError volleyError) {
        NetworkResponse networkResponse = volleyError.networkResponse;
        // Only HTTP 401 is handled, and it goes to the shared authentication handler. A missing
        // network response or any other status shows nothing here.
        if (networkResponse != null && networkResponse.statusCode == 401) {
            ServerAuthenticationErrorHandle.getError401.get401Error(MemberShipList.this);
        }
    }

}
