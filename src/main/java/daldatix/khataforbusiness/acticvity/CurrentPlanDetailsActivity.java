/*
 * Loads and shows the shop's current membership plan. onCreate binds the views and then sends one
 * authenticated GET request. On success, the response's "data" object goes to getAllTxn, which
 * fills the header views: plan name, price, validity, start and end dates, a remaining-time
 * indicator and a state label. getAllTxn also builds the list of plan features and hands it to an
 * expandable list adapter. A feature that has a credits object gets one child row with purchased,
 * free and total counts. Rows with featureType 1 show a button that opens PurchaseSMSActivity and
 * passes the smsPrice captured during parsing. Back and Up both go through goBack.
 */
package daldatix.khataforbusiness.acticvity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import app.clicks.PlanToggleClickListener;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.custom.NavigationHelper;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.response.MemberShipDetails;
import daldatix.khataforbusiness.response.MemberShipDetailsWithFeatures;
import daldatix.khataforbusiness.response.MemberShipDetailsWithShopMemberShip;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurrentPlanDetailsActivity extends CustomAppActivity {
    public LinearLayout linearLayout;
    /**
     * Header views that getAllTxn writes directly while it parses the response; each keeps its
     * layout default until a matching field arrives.
     */
    public TextView end_date_membership,end_date_membership_stat,statr_date_text,endIndicator,priceing,user_join_date, yours, packge_name, validity_days_for_pack, more_details, renew_blink;
    /**
     * Holds the renewState of the last parsed shopMembership object.
     */
    public boolean renew;
    public ProgressBar progressbar;
    public ExpandableListView currentPlanExpandable;
    /**
     * Rebuilt from scratch by getAllTxn on every parse pass, so it never holds features from an
     * earlier pass.
     */
    public ArrayList<MemberShipDetailsWithFeatures> memberShipDetailsWithFeatures;
    public ArrayList<MemberShipDetailsWithShopMemberShip> memberShipDetailsWithShopMemberShips;
    public SharedPreferences sharedPreferences;
    /**
     * smsPrice stays null until a feature named "Sms" (any case) with a non-null purchageCredits
     * object is parsed; it is then sent as an extra to the purchase screen.
     */
    public String smsPrice,validFrom;
    public VolleySingleton volleySingleton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_current_plan_details);

        // show back button UP

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.current_plan);
        }

        overridePendingTransition(R.anim.in_left, R.anim.in_right);


        // Shared request queue used by getMemberShipList.
        volleySingleton = VolleySingleton.getInstance(this);
        // Private preferences file that supplies the auth key read in the request's getHeaders.
        sharedPreferences = getApplicationContext().getSharedPreferences(
                KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);

        linearLayout = findViewById(R.id.linear_current_main);

        currentPlanExpandable = findViewById(R.id.current_plan_expandable);

        yours = findViewById(R.id.yours);
        packge_name = findViewById(R.id.packge_name);
        priceing = findViewById(R.id.priceing);
        validity_days_for_pack = findViewById(R.id.validity_days);
        more_details = findViewById(R.id.more_details);
        progressbar = findViewById(R.id.progressbar);

        renew_blink = findViewById(R.id.renew_blink);
        statr_date_text= findViewById(R.id.statr_date_text);
        endIndicator= findViewById(R.id.endIndicator);

        user_join_date=findViewById(R.id.user_join_date);
        end_date_membership_stat= findViewById(R.id.end_date_membership_stat);
        end_date_membership= findViewById(R.id.end_date_membership);

        // Nested scrolling is switched on only from Lollipop upward; older devices keep the list's
        // default scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewCompat.setNestedScrollingEnabled(currentPlanExpandable, true);
        }

        // Runs last because its callbacks touch every view found above; calling it earlier would
        // leave those fields null when a response arrives.
        getMemberShipList();

    }


    private void goBack() {
        // Defaults to false, so any launch without this extra simply finishes the screen.
        boolean fromNotification = getIntent().getBooleanExtra("fromNotification", false);

        if (fromNotification) {//if user opened from notification start Home screen
            NavigationHelper.gotoHomeActivityFromNotificationAndHomeScreenShortcut(getApplicationContext());
        } else {
            finish();
        }

        // Runs in both branches, so the exit animation also plays when leaving for the home
        // screen.
        overridePendingTransition(R.anim.out_left, R.anim.out_right);

    }

    /**
     * The featureType comes from the tapped group row. smsPrice is forwarded as it stands, which
     * may be null if no Sms price was parsed.
     */
    private void gotoSmsAndBillPurchaseActivity(int featureType) {
        Intent intent = new Intent(this, PurchaseSMSActivity.class);
        intent.putExtra(KhataConstants.FEATURE_TYPE, featureType);
        intent.putExtra("smsPrice", smsPrice);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.payment_history_contact_us, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onBackPressed() {
        // The default back handling runs first; goBack then decides whether to open the home
        // screen for notification launches.
        super.onBackPressed();
        goBack();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true below consumes every item, including ones matched by neither branch.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            goBack();
        }

          if (item.getItemId() == R.id.contact_us_payment_item) {
            startActivity(new Intent(getApplicationContext(), ContactUsActivity.class));
            // Logs an analytics event tagging this contact-us entry point.
            FirebaseEvent.setFirebaseEvent("ViewType", "layout", "CONTACT_US_FROM_CURRENT_PLAN", getApplicationContext());
        }

        return true;
    }

    private void getMemberShipList() {
        // Content stays hidden until the request completes; on failure it is never shown again.
        progressbar.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.GONE);

        // GET with no body; the listener and the error listener run on the main thread, so they
        // can touch views directly.
        JsonObjectRequest memberRequest = new JsonObjectRequest(Request.Method.GET, ServiceApi.GET_SHOPMEMBERSHIP,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Content is revealed on any successful response, even when "data" turns out to be
                // null.
                progressbar.setVisibility(View.GONE);
                more_details.setVisibility(View.VISIBLE);
                linearLayout.setVisibility(View.VISIBLE);

                Log.d("response_current_plan", response + "");

                // Runs before parsing and does not stop it; parsing continues whatever this call
                // reports.
                showApiError(response);

                try {
                    // isNull is true for both a missing key and a JSON null, so neither case
                    // parses anything and the header views keep their defaults.
                    if (!response.isNull("data")) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        getAllTxn(jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Only the progress bar and the details link are hidden; the main layout keeps the
                // GONE state set before the request.
                progressbar.setVisibility(View.GONE);
                more_details.setVisibility(View.GONE);
                showServerError(error);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {


                // Only the stored auth key is passed; it is null when nothing was saved under that
                // key.
                return GetHeaderValue.getHeaderRequest(null, null, null,
                        sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(memberRequest);


    }


    private void showServerError(VolleyError error) {

        // Volley leaves networkResponse null when no HTTP response arrived, for example on a
        // timeout or with no connection; then nothing is shown beyond hiding the progress bar.
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null) {
            // Only a 401 status gets special handling; other status codes are ignored here.
            if (networkResponse.statusCode == 401) {
                // HTTP Status Code: 401 Unauthorized
                ServerAuthenticationErrorHandle.getError401.get401Error(getApplicationContext());
            }
        }
    }


    @SuppressLint("SetTextI18n")
    private void getAllTxn(JSONObject jsonObject) {
        MemberShipDetails memberShipDetails;


        // Runs once per key of the data object; each pass reads the same fields from the same
        // object and rewrites the same views.
        for (int i = 0; i < jsonObject.length(); i++) {

            try {
                // Each getString, getInt or getBoolean throws JSONException when its key is
                // missing; the catch at the end of the pass then skips every later field in that
                // pass.
                memberShipDetails = new MemberShipDetails();
                memberShipDetails.setMemberShipName(jsonObject.getString("name"));
                yours.setVisibility(View.VISIBLE);
                memberShipDetails.setMembershipTypeCustom(jsonObject.getInt("type"));
                packge_name.setText(jsonObject.getString("name"));
                memberShipDetails.setMemberShipPricing(jsonObject.getString("pricing"));
                memberShipDetails.setCurrency((jsonObject.getString("currency")));

                // A type of 1 hides the price and shows the lifetime label; every other type shows
                // price, currency and period.
                if (jsonObject.getInt("type")==1){

                    priceing.setVisibility(View.GONE);

                    validity_days_for_pack.setText(getResources().getString(R.string.lifetime));

                }
                else{

                    priceing.setText(jsonObject.getString("pricing") + " " + jsonObject.getString("currency"));

                    // Builds the period from its two fields, for example 30 and "days" give "30
                    // days".
                    validity_days_for_pack.setText(jsonObject.getInt("validtiyPeriod") + " " + jsonObject.getString("validityType"));

                }
                memberShipDetails.setMemberShipValidtiyPeriod(jsonObject.getInt("validtiyPeriod"));
                memberShipDetails.setMemberShipValidityType(jsonObject.getString("validityType"));
                memberShipDetails.setMemberShipUid(jsonObject.getString("uid"));
                memberShipDetails.setMemberShipType(jsonObject.getInt("type"));
                memberShipDetails.setMemberShipStartDate(jsonObject.getString("fromTime"));
                memberShipDetails.setMemberShipEndDate(jsonObject.getString("endOnTime"));
                memberShipDetails.setMembershipId(jsonObject.getString("membershipId"));
                memberShipDetails.setAssignable(jsonObject.getBoolean("assignable"));


                // With no shopMembership object, the date, indicator and state views are left as
                // they are and memberShipDetailsWithShopMemberShips stays at its previous value.
                if (!jsonObject.isNull("shopMembership")) {
                    memberShipDetailsWithShopMemberShips = new ArrayList<>();
                    JSONObject jsonObjectShopMember = jsonObject.getJSONObject("shopMembership");

                    // A null validUpto hides the end date, its label and the indicator together.
                    if (!jsonObjectShopMember.isNull("validUpto")){

                        end_date_membership.setVisibility(View.VISIBLE);
                        end_date_membership_stat.setVisibility(View.VISIBLE);
                        end_date_membership_stat.setText(getResources().getString (R.string.membership_end_date));
                        memberShipDetails.setValidUpto(jsonObjectShopMember.getString("validUpto"));
                        end_date_membership.setText(jsonObjectShopMember.getString("validUpto"));
                        endIndicator.setVisibility(View.VISIBLE);
                        if (!jsonObjectShopMember.isNull("validityLeft")) {
                            memberShipDetails.setValidityLeft(jsonObjectShopMember.getLong("validityLeft"));
                            // All three units are truncated from the same millisecond count. For
                            // example, 7,200,000 ms gives hours 2, days 0 and minutes 120;
                            // 1,800,000 ms gives hours 0, days 0 and minutes 30.
                            long hours = TimeUnit.MILLISECONDS.toHours(jsonObjectShopMember.getLong("validityLeft"));
                            long days = TimeUnit.MILLISECONDS.toDays(jsonObjectShopMember.getLong("validityLeft"));
                            long minutes= TimeUnit.MILLISECONDS.toMinutes(jsonObjectShopMember.getLong("validityLeft"));
                            // More than 30 days left leaves the indicator visible but sets no text
                            // or colour on it.
                            if(days<=30) {

                                // A count of zero or below, or any value under one minute, shows
                                // the ended label in red.
                                if (minutes <= 0) {
                                    end_date_membership_stat.setText(getString(R.string.endedOn));
                                    endIndicator.setText(getString(R.string.fini));
                                    endIndicator.setTextColor(getResources().getColor(R.color.red));
                                } else if (days < 1 && hours >= 1) {

                                    end_date_membership_stat.setText(getString(R.string.membership_end_date));
                                    endIndicator.setText(getString(R.string.exprett) + " " + hours + " " + getString(R.string.hours));
                                    endIndicator.setTextColor(getResources().getColor(R.color.green_500));
                                }else if(days <1 && hours<24) {
                                    end_date_membership_stat.setText(getString(R.string.membership_end_date));
                                    endIndicator.setText(getString(R.string.exprett) + " " + minutes+ " " + getString(R.string.minutes));
                                    endIndicator.setTextColor(getResources().getColor(R.color.green_500));
                                }else {
                                    end_date_membership_stat.setText(getString(R.string.membership_end_date));
                                    endIndicator.setText(getString(R.string.exprett) + " " + days+ " " + getString(R.string.days));
                                    endIndicator.setTextColor(getResources().getColor(R.color.green_500));
                                }
                            }
                        }
                    }else {
                        end_date_membership.setVisibility(View.GONE);
                        end_date_membership_stat.setVisibility(View.GONE);
                        endIndicator.setVisibility(View.GONE);
                    }

                    // state and renewState are read with no null check, so a missing key ends the
                    // pass here.
                    memberShipDetails.setState((jsonObjectShopMember.getString("state")));
                    memberShipDetails.setRenewState(jsonObjectShopMember.getBoolean("renewState"));
                    renew = jsonObjectShopMember.getBoolean("renewState");

                    // The start date is stored whenever it is present, but it is displayed only
                    // for plans whose type is not 1.
                    if (!jsonObjectShopMember.isNull("validFrom")){
                        validFrom=jsonObjectShopMember.getString("validFrom");

                        if (jsonObject.getInt("type")==1){

                            user_join_date.setVisibility(View.GONE);
                            // Cleared as well as hidden, so no earlier date stays in the view.
                            user_join_date.setText("");
                            statr_date_text.setVisibility(View.GONE);

                        }
                        else {

                            user_join_date.setText(validFrom);
                            statr_date_text.setVisibility(View.VISIBLE);
                            user_join_date.setVisibility(View.VISIBLE);
                        }
                    }

                    if (!jsonObjectShopMember.isNull("stateType")){
                        memberShipDetails.setStateType(jsonObjectShopMember.getInt("stateType"));
                        // Case 1 leaves the label untouched; cases 3 and 4 show the same expired
                        // text; any other value is ignored.
                        switch (jsonObjectShopMember.getInt("stateType")){

                            case 1:
                                break;
                            case 2:
                                //grace
                                renew_blink.setText(R.string.grace);
                                break;
                            case 3:
                                //expired
                                renew_blink.setText(R.string.expiredMemb);
                                break;
                            case 4:
                                renew_blink.setText(R.string.expiredMemb);
                                break;
                        }
                    }

                    memberShipDetails.setExpired(jsonObjectShopMember.getBoolean("expired"));

                }

                // A fresh list for this pass; the adapter is rebound to it after each feature is
                // added, so the last binding holds every feature of the pass.
                memberShipDetailsWithFeatures = new ArrayList<>();

                // A missing features array throws here, and the pass then ends with no adapter
                // bound.
                JSONArray jsonArrayFeature = jsonObject.getJSONArray("features");

                for (int j = 0; j < jsonArrayFeature.length(); j++) {
                    JSONObject jsonObjectFeature = jsonArrayFeature.getJSONObject(j);

                    MemberShipDetailsWithFeatures memberShipDetailsWithFeatures1 = new MemberShipDetailsWithFeatures();
                    memberShipDetailsWithFeatures1.setFeatureName(jsonObjectFeature.getString("featureName"));
                    memberShipDetailsWithFeatures1.setFeatureType(jsonObjectFeature.getInt("featureType"));
                    memberShipDetailsWithFeatures1.setActive(jsonObjectFeature.getBoolean("active"));
                    // features with credits get an expandable child row
                    if (!jsonObjectFeature.isNull("credits")) {
                        JSONObject jsonObjectCredits = jsonObjectFeature.getJSONObject("credits");
                        memberShipDetailsWithFeatures1.setJsonCredits(jsonObjectCredits);
                        // The credit counts are kept as strings and shown in the child row exactly
                        // as the server sent them.
                        memberShipDetailsWithFeatures1.setCreditTotal(jsonObjectCredits.getString("creditTotal"));
                        memberShipDetailsWithFeatures1.setCreditsFree(jsonObjectCredits.getString("creditsFree"));
                        memberShipDetailsWithFeatures1.setCreditsPurchased(jsonObjectCredits.getString("creditsPurchased"));

                    } else {

                        memberShipDetailsWithFeatures1.setJsonCredits(null);
                    }

                    // The name match ignores case, so "SMS" and "sms" both count.
                    if (jsonObjectFeature.getString("featureName").equalsIgnoreCase("Sms")) {
                        if (!jsonObjectFeature.isNull("purchageCredits")) {
                            JSONObject jsonObjectSMSPriceing = jsonObjectFeature.getJSONObject("purchageCredits");
                            smsPrice = jsonObjectSMSPriceing.getString("pricing");
                        }
                    }
                    memberShipDetailsWithFeatures.add(memberShipDetailsWithFeatures1);
                    // Both lists are attached to a details object that this method builds and then
                    // drops when the pass ends.
                    memberShipDetails.setMemberShipDetailsWithFeatures(memberShipDetailsWithFeatures);
                    memberShipDetails.setMemberShipDetailsWithShopMemberShips(memberShipDetailsWithShopMemberShips);
                    setValueInAdapter(memberShipDetailsWithFeatures);

                }


            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }


    private void setValueInAdapter(final List<MemberShipDetailsWithFeatures> memberShipDetailsWithFeaturesList) {


        // Uses the application context, which the adapter needs for inflating rows.
        final CurrentPlanAdapter adapter = new CurrentPlanAdapter(getApplicationContext(), memberShipDetailsWithFeaturesList);
        currentPlanExpandable.setAdapter(adapter);


    }

    /**
     * Shows one group per feature and at most one child, the credits row, under each group.
     */
    public class CurrentPlanAdapter extends BaseExpandableListAdapter {
        public Context context;
        public List<MemberShipDetailsWithFeatures> currentPlanList;

        public CurrentPlanAdapter(Context context, List<MemberShipDetailsWithFeatures> currentPlanList) {
            this.currentPlanList = currentPlanList;
            this.context = context;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns the credits object, or null for features without credits; getChildrenCount
            // keeps null children from being asked for.
            return currentPlanList.get(groupPosition).getJsonCredits();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @SuppressLint("NewApi")
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given and inflates the child layout only when it
            // is not.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.child_item_current_plan, null);
            }
            getChild(groupPosition, childPosition);
            // The child row reads its values from the group's feature, because each group has at
            // most one child.
            MemberShipDetailsWithFeatures memberShipDetailsWithFeatures1 = currentPlanList.get(groupPosition);

            TextView current_credit_value_purchased = convertView.findViewById(R.id.current_credit_value_purchased);
            TextView current_credit_value_used = convertView.findViewById(R.id.current_credit_value_used);
            TextView current_credit_value_total = convertView.findViewById(R.id.current_credit_value_total);

            TextView c_credit_plan = convertView.findViewById(R.id.customer_credit_plan);
            TextView c_credit_plan1 = convertView.findViewById(R.id.customer_credit_plan1);
            TextView c_credit_plan2 = convertView.findViewById(R.id.customer_credit_plan2);


            c_credit_plan.setText(getResources().getString(R.string.purchased));
            // Shows the purchased, free and total counts in that order, each paired with its
            // label.
            current_credit_value_purchased.setText(memberShipDetailsWithFeatures1.getCreditsPurchased());

            c_credit_plan1.setText(getResources().getString(R.string.free_text));
            current_credit_value_used.setText(memberShipDetailsWithFeatures1.getCreditsFree());

            c_credit_plan2.setText(getResources().getString(R.string.total_text));
            current_credit_value_total.setText(memberShipDetailsWithFeatures1.getCreditTotal());


            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // One child when credits exist, otherwise zero, so features without credits cannot be
            // expanded.
            if (currentPlanList.get(groupPosition).getJsonCredits() != null) {
                return 1;

            } else {
                return 0;
            }

        }

        @Override
        public Object getGroup(int groupPosition) {
            return currentPlanList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return currentPlanList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // The position doubles as the id; hasStableIds returning true relies on the list not
            // changing while it is shown.
            return groupPosition;
        }

        @SuppressLint("NewApi")
        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.item_current_plan_group, null);
            }
            // The feature is captured as final so the click listeners below act on this row's
            // entry even after the view is recycled.
            final MemberShipDetailsWithFeatures memberShipDetailsWithFeatures = currentPlanList.get(groupPosition);

            final ImageView downArrowImg = convertView.findViewById(R.id.down_arrow_img_current_plan);
            final ImageView upArrowImg = convertView.findViewById(R.id.up_arrow_img_current_plan);

            TextView currentPlanHead = convertView.findViewById(R.id.current_plan_head);
            RelativeLayout planItem = convertView.findViewById(R.id.relative_current_plan_item);


            currentPlanHead.setText(memberShipDetailsWithFeatures.getFeatureName());


            Button btn_sms_purchase = convertView.findViewById(R.id.btn_sms_purchase);
            RelativeLayout relativeLayoutArrows = convertView.findViewById(R.id.relative_arrows);
            //translating SMS to meaningful name

            if (memberShipDetailsWithFeatures.getFeatureName().equalsIgnoreCase("Sms")) {
                // Shows the feature name in upper case as "SMS" when it matches in any case; other
                // names are shown as sent.
                currentPlanHead.setText("SMS");

            } else {
                currentPlanHead.setText(memberShipDetailsWithFeatures.getFeatureName());
            }

            // Only featureType 1 shows the purchase button; the visibility is reset both ways
            // because recycled rows may carry the old state.
            if (memberShipDetailsWithFeatures.getFeatureType() == 1) {
                btn_sms_purchase.setVisibility(View.VISIBLE);
            } else {
                btn_sms_purchase.setVisibility(View.GONE);
            }


            btn_sms_purchase.setOnClickListener(v -> gotoSmsAndBillPurchaseActivity(memberShipDetailsWithFeatures.getFeatureType()));


            // The listener gets this adapter along with the row's feature, arrow views and
            // position, so it can change this row's expansion.
            planItem.setOnClickListener(new PlanToggleClickListener(this, memberShipDetailsWithFeatures, isExpanded, downArrowImg, upArrowImg, groupPosition));
            // The arrows are shown only for rows that have a credits child to expand.
            if (memberShipDetailsWithFeatures.getJsonCredits() != null) {
                relativeLayoutArrows.setVisibility(View.VISIBLE);
            } else {
                relativeLayoutArrows.setVisibility(View.GONE);
            }
            // When the flag is true the up arrow is shown, matching what toggleExpansion set.
            if (memberShipDetailsWithFeatures.isDownArrowShown()) {
                upArrowImg.setVisibility(View.VISIBLE);
                downArrowImg.setVisibility(View.GONE);

            } else {
                upArrowImg.setVisibility(View.GONE);
                downArrowImg.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * The flag is stored on the feature object so that getGroupView can redraw the right arrow
         * when the row is recycled or rebound.
         */
        public void toggleExpansion(MemberShipDetailsWithFeatures memberShipDetailsWithFeatures, boolean isExpanded, ImageView downArrowImg, ImageView upArrowImg, int groupPosition, View view) {

            JSONObject jsonObject = memberShipDetailsWithFeatures.getJsonCredits();
            if (isExpanded) {
                downArrowImg.setVisibility(View.VISIBLE);
                upArrowImg.setVisibility(View.GONE);
                memberShipDetailsWithFeatures.setDownArrowShown(false);
                // The list is collapsed or expanded only when credits exist, since a group without
                // credits has no child row to show.
                if (jsonObject != null) {
                    currentPlanExpandable.collapseGroup(groupPosition);
                }

            } else {
                downArrowImg.setVisibility(View.GONE);
                upArrowImg.setVisibility(View.VISIBLE);
                memberShipDetailsWithFeatures.setDownArrowShown(true);
                if (jsonObject != null) {
                    currentPlanExpandable.expandGroup(groupPosition);
                }

            }
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows do not respond to selection.
            return false;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view under this name on every resume, not only on the first launch.
        trackScreenView("CurrentPlanDetailsActivity");
    }

}
