/*
 * Shows and edits one account user's permissions and group memberships; the user comes from the
 * "unique_id", "userName" and "userMobileNumber" intent extras. Seven switches start from booleans
 * stored on the device. Each toggle posts the change to the server, writes the local copy on
 * success and flips the switch back on failure, and the revertingSwitch flag stops that flip from
 * sending another request. A dialog lists groups page by page through an infinite-scroll listener
 * that calls getAllGroupList and fills a list shared with UserGroupAdapter. The adapter calls back
 * into onAssignOrRemoveFromGroup to add the user to a group or remove them.
 */
package daldatix.khataforbusiness.acticvity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.adapter.UserGroupAdapter;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.BackgroundUtils;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.custom.GivenUserPermissions;
import daldatix.khataforbusiness.custom.PermissionUtils;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.custom.WinggzInfiniteScrollListener;
import daldatix.khataforbusiness.response.GroupResponse;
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

/**
 * Implements the adapter's interaction interface, so assign and remove taps in the group dialog
 * come back here, where the request is sent and the row and button are updated.
 */
public class UserPermissionsActivity extends CustomAppActivity implements UserGroupAdapter.UserGroupInteraction {


    public VolleySingleton volleySingleton;
    public Switch addSwitch, delSwitch, creditSwitch, debitSwitch, delTransSwitch, updateDetailsSwitch, addUserSwitch;
    /**
     * Set only while revertSwitch changes a switch from code. While it is true,
     * updateUserPermission returns at once, so the listener fired by that setChecked call sends no
     * request.
     */
    public boolean revertingSwitch;
    public SharedPreferences sharedPreferences;
    public TextView contactUsTv;
    public LinearLayout linearLayout, manageGroupLinear;
    /**
     * A new adapter replaces this one each time the group dialog opens. The list callbacks notify
     * whichever adapter is current and skip the notify when none has been made yet.
     */
    public UserGroupAdapter userGroupAdapter;
    /**
     * Read from the "isEditable" extra and true when the extra is absent; false disables every
     * switch.
     */
    public boolean isEditable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_permissions);

        overridePendingTransition(R.anim.in_left, R.anim.in_right);

        FirebaseEvent.setFirebaseEvent("ViewType", "screen", "USER_PERMISSIONS", getApplicationContext());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

          // The title joins the mobile number and the name through StringHelper; the group dialog
          // rebuilds the same value for its texts.
          String userName = getIntent().getStringExtra("userName");
          String userMobileNumber = getIntent().getStringExtra("userMobileNumber");
          String userNameCombined = StringHelper.concatinateStringWithBracketsOnSecondString(userMobileNumber,userName);


            getSupportActionBar().setTitle(userNameCombined);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.green_toolbar)));

        }
        volleySingleton = VolleySingleton.getInstance(this.getApplicationContext());
        sharedPreferences = getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        contactUsTv = findViewById(R.id.contact_us_tv);
        LinearLayout groupLlayout = findViewById(R.id.linear_group_manage);
        manageGroupLinear = findViewById(R.id.manage_group_linear);
        linearLayout = findViewById(R.id.linear_user_permissions);
        addSwitch = findViewById(R.id.addSwitch);
        delSwitch = findViewById(R.id.delSwitch);
        creditSwitch = findViewById(R.id.creditSwitch);
        debitSwitch = findViewById(R.id.debitSwitch);
        delTransSwitch = findViewById(R.id.delTransSwitch);
        updateDetailsSwitch = findViewById(R.id.updateDetailsSwitch);
        addUserSwitch = findViewById(R.id.addUserSwitch);
        isEditable = getIntent().getBooleanExtra("isEditable", true);


        // The group section shows only when both the owner check and the group feature flag pass;
        // every other case hides it.
        if (PermissionUtils.isOwner() && PermissionUtils.isGroupFeatureEnabledDefaultFalse()){
            groupLlayout.setVisibility(View.VISIBLE);
        }else{
            groupLlayout.setVisibility(View.GONE);
        }
        // Must run after every switch is looked up and isEditable is read, since it sets the
        // switches' states and enables or disables them.
        getDefaultSettings();
        BackgroundUtils.changeStatusBarColor(R.color.green_add_user, this);
    }

    private void getDefaultSettings() {

        contactUsTv.setOnClickListener(v -> {
            FirebaseEvent.setFirebaseEvent("ViewType", "dialog", "CONTACT_US_USER_PERMISSION", getApplicationContext());
            startActivity(new Intent(getApplicationContext(), ContactUsActivity.class));
        });

        Log.d("addCustPermiCheck", sharedPreferences.getBoolean("addCustPermi", false) + "");

        // A key that was never stored counts as granted, because the default passed is true. Each
        // of the seven keys below follows this rule.
        if (sharedPreferences.getBoolean("addCustPermi", true)) {
            addSwitch.setChecked(true);
        } else {
            addSwitch.setChecked(false);
        }
        if (sharedPreferences.getBoolean("delCustPermi", true)) {
            delSwitch.setChecked(true);
        } else {
            delSwitch.setChecked(false);
        }
        if (sharedPreferences.getBoolean("crTransPermi", true)) {
            creditSwitch.setChecked(true);
        } else {
            creditSwitch.setChecked(false);
        }
        if (sharedPreferences.getBoolean("drTransPermi", true)) {
            debitSwitch.setChecked(true);
        } else {
            debitSwitch.setChecked(false);
        }
        if (sharedPreferences.getBoolean("delTransPermi", true)) {
            delTransSwitch.setChecked(true);
        } else {
            delTransSwitch.setChecked(false);
        }
        if (sharedPreferences.getBoolean("updAccDetPermi", true)) {
            updateDetailsSwitch.setChecked(true);
        } else {
            updateDetailsSwitch.setChecked(false);
        }
        if (sharedPreferences.getBoolean("addAccUsrPermi", true)) {
            addUserSwitch.setChecked(true);
        } else {
            addUserSwitch.setChecked(false);
        }

        // Listeners are attached only after every setChecked above, so restoring the stored states
        // sends no update requests to the server.
        addSwitch.setOnCheckedChangeListener(onAddCustPermissionStatusChangeListener);
        delSwitch.setOnCheckedChangeListener(onDeleteCustPermissionStatusChangeListener);
        creditSwitch.setOnCheckedChangeListener(onCrTransPermissionStatusChangeListener);
        debitSwitch.setOnCheckedChangeListener(onDrTransPermissionStatusChangeListener);
        delTransSwitch.setOnCheckedChangeListener(onDelTransPermissionStatusChangeListener);
        updateDetailsSwitch.setOnCheckedChangeListener(onUpdateAccPermissionStatusChangeListener);
        addUserSwitch.setOnCheckedChangeListener(onAddAccUsrPermissionStatusChangeListener);
        manageGroupLinear.setOnClickListener(v -> { openDialogForAssigningGroupToUser(); });

        // Read-only mode keeps the stored states visible but blocks toggling, and a snackbar shown
        // for 4000 ms explains why.
        if (!isEditable) {
            addSwitch.setEnabled(false);
            delSwitch.setEnabled(false);
            creditSwitch.setEnabled(false);
            debitSwitch.setEnabled(false);
            delTransSwitch.setEnabled(false);
            updateDetailsSwitch.setEnabled(false);
            addUserSwitch.setEnabled(false);
            Snackbar.make(linearLayout, R.string.not_allowed_to_edit_permission_toast, 4000).show();
        } else {
            addSwitch.setEnabled(true);
            delSwitch.setEnabled(true);
            creditSwitch.setEnabled(true);
            debitSwitch.setEnabled(true);
            delTransSwitch.setEnabled(true);
            updateDetailsSwitch.setEnabled(true);
            addUserSwitch.setEnabled(true);
        }

    }

    /**
     * Builds a fresh dialog each time, with an empty list, a new adapter over it and a new scroll
     * listener. Pages load into that same list, so closing and reopening the dialog starts again
     * from no rows.
     */
    private void openDialogForAssigningGroupToUser() {

        LayoutInflater factory = LayoutInflater.from(this);
        View view =  factory.inflate(R.layout.groups_list_layout, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.setView(view);

        LinearLayout linearGroupDialog = view.findViewById(R.id.linear_groups_dialog);
        ProgressBar progressBar = view.findViewById(R.id.progress_group_list);
        ListView groupListView = view.findViewById(R.id.group_list_view);
        final ViewStub groupListViewStub = view.findViewById(R.id.group_list_view_stub);
        TextView assignGroupTo = view.findViewById(R.id.assign_group_to_tv);
        TextView assignGroupDesc = view.findViewById(R.id.assign_group_desc_tv);
        String userName = getIntent().getStringExtra("userName");
        String userMobileNumber = getIntent().getStringExtra("userMobileNumber");
        String userNameCombined = StringHelper.concatinateStringWithBracketsOnSecondString(userMobileNumber,userName);

        assignGroupTo.setText(getResources().getString(R.string.assign_group_to_1)+" "+userNameCombined+" "+ getResources().getString(R.string.assign_group_to_2));
        assignGroupDesc.setText(userNameCombined+" "+ getResources().getString(R.string.user_will_only_view_group_2));
        // While the list has no rows, the stub view shows in its place. This covers both the wait
        // for the first page and a user with no groups.
        groupListView.setEmptyView(groupListViewStub);
        ArrayList<GroupResponse> userGroupResponse = new ArrayList<>();
        userGroupAdapter = new UserGroupAdapter(userGroupResponse, this);
        groupListView.setAdapter(userGroupAdapter);
        // The spinner stays up and the group section stays hidden until a page request answers,
        // whether with data, a non-200 status or an error.
        progressBar.setVisibility(View.VISIBLE);
        linearGroupDialog.setVisibility(View.GONE);
        groupListView.setOnScrollListener(getNewOnScrollListener(progressBar, linearGroupDialog, userGroupResponse));

        // Only a negative button is set. Its Done label just dismisses the dialog, since each
        // assign or remove tap takes effect on its own.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getResources().getString(R.string.done),
                (dialog1, which) -> dialog.dismiss());


        dialog.setOnShowListener(dialog12 -> {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(getResources().getColor(R.color.black));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(getResources().getColor(R.color.black));
        });


        dialog.show();

    }

    /**
     * Finishes the screen and plays the exit animation that mirrors the entry animation set in
     * onCreate.
     */
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.out_left, R.anim.out_right);
        }
        // Returns true for every item, so any menu selection counts as handled; only the home
        // button closes the screen.
        return true;
    }

    /**
     * Each of the seven listeners passes its switch, the server parameter for its permission and
     * the new checked state to updateUserPermission. The pairing of switch and parameter here must
     * agree with the key mapping in updateDefaultStatus and getDefaultSettings.
     */
    public CompoundButton.OnCheckedChangeListener onAddCustPermissionStatusChangeListener = (buttonView, isChecked) ->
            updateUserPermission(buttonView, GivenUserPermissions.parameters.ADD_CUSTOMER.getParam(), isChecked);

    public CompoundButton.OnCheckedChangeListener onDeleteCustPermissionStatusChangeListener = (buttonView, isChecked) ->
            updateUserPermission(buttonView, GivenUserPermissions.parameters.DELETE_CUSTOMER.getParam(), isChecked);

    public CompoundButton.OnCheckedChangeListener onCrTransPermissionStatusChangeListener = (buttonView, isChecked) ->
            updateUserPermission(buttonView, GivenUserPermissions.parameters.CREDIT_TRANSACTION.getParam(), isChecked);

    public CompoundButton.OnCheckedChangeListener onDrTransPermissionStatusChangeListener = (buttonView, isChecked) ->
            updateUserPermission(buttonView, GivenUserPermissions.parameters.DEBIT_TRANSACTION.getParam(), isChecked);

    public CompoundButton.OnCheckedChangeListener onDelTransPermissionStatusChangeListener = (buttonView, isChecked) ->
            updateUserPermission(buttonView, GivenUserPermissions.parameters.DELETE_TRANSACTION.getParam(), isChecked);

    public CompoundButton.OnCheckedChangeListener onUpdateAccPermissionStatusChangeListener = (buttonView, isChecked) ->
            updateUserPermission(buttonView, GivenUserPermissions.parameters.UPDATE_ACCOUNT_DETAILS.getParam(), isChecked);

    public CompoundButton.OnCheckedChangeListener onAddAccUsrPermissionStatusChangeListener = (buttonView, isChecked) ->
            updateUserPermission(buttonView, GivenUserPermissions.parameters.ADD_ACCOUNT_USER.getParam(), isChecked);

    /**
     * A blocking progress dialog stays up until either callback dismisses it. When the change is
     * not saved, the switch goes back without sending the old value.
     */
    private void updateUserPermission(final CompoundButton buttonView, final String permission_type, final boolean status) {
        // Returning here is what stops a revert from being sent as a new change.
        if (revertingSwitch) {
            return;
        }

        ProgressDialog progressDialog = new ProgressDialog(UserPermissionsActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.process));
        progressDialog.show();
        JSONObject jsonObjectPermission = new JSONObject();
        try {
            // The user is named by the "unique_id" extra. A JSON error while building the body is
            // ignored, and the request still goes out with whatever fields were set.
            jsonObjectPermission.put("unique_id", getIntent().getStringExtra("unique_id"));
            jsonObjectPermission.put("permission_type", permission_type);
            jsonObjectPermission.put("status", status);

        } catch (Exception ignored) {
        }
        Log.d("userPermissionJson", "jsonObjectPermission" + jsonObjectPermission);
        // POSTs through the shared Volley queue. Volley runs the response and error lambdas on the
        // main thread, where they touch the switch and the progress dialog.
        JsonObjectRequest jsonObjectRequest_2 = new JsonObjectRequest(Request.Method.POST, ServiceApi.UPDATE_USR_PERMISSION, jsonObjectPermission,
                response -> {

                    progressDialog.dismiss();

                    Log.d("userPermissionStatus", response + "value " + permission_type + "status " + status + "");
                    showApiError(response);
                    try {
                        if ("200".equals(response.getString("statusCode"))) {
                            // The local copy is written only when the body's statusCode is the
                            // string "200". A non-200 reply leaves the stored preference unchanged
                            // and puts the switch back.
                            updateDefaultStatus(permission_type, status);
                        } else {
                            revertSwitch(buttonView, status);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                },
                error -> {
                    progressDialog.dismiss();//Failure Callback
                    // A transport or HTTP error puts the switch back; showServerError then acts
                    // only on a 401.
                    revertSwitch(buttonView, status);
                    showServerError(error);
                }) {

            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() {

                // Sends the auth key read from shared preferences, or null when none is stored.
                // The other requests here take their headers from getHeaderRequestWithAuthKey
                // instead.
                return GetHeaderValue.getHeaderRequest(null, null, null,
                        sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest_2);

    }

    /**
     * setChecked calls the switch's listener synchronously, so the flag only needs to be set
     * around that call. Example: the user turns a switch on (status true) and the save fails.
     * setChecked(false) fires the listener with false, updateUserPermission sees the flag and
     * returns, and then the flag is cleared.
     */
    private void revertSwitch(CompoundButton buttonView, boolean status) {
        revertingSwitch = true;
        buttonView.setChecked(!status);
        revertingSwitch = false;
    }

    /**
     * Maps the server parameter back to the local key that getDefaultSettings reads; for example,
     * the delete-customer parameter with false stores delCustPermi=false. An unknown parameter
     * matches no branch, and apply then commits an empty edit.
     */
    private void updateDefaultStatus(String permissionType, Boolean permissionStatus) {
        Log.d("addCustPermiCheck", "value " + permissionType + " status " + permissionStatus + "");
        SharedPreferences.Editor spEd = sharedPreferences.edit();

        if (permissionType.equals(GivenUserPermissions.parameters.ADD_CUSTOMER.getParam())) {
            Log.d("addCustPermiCheck", "Inside");
            spEd.putBoolean("addCustPermi", permissionStatus);

        } else if (permissionType.equals(GivenUserPermissions.parameters.DELETE_CUSTOMER.getParam())) {
            spEd.putBoolean("delCustPermi", permissionStatus);

        } else if (permissionType.equals(GivenUserPermissions.parameters.CREDIT_TRANSACTION.getParam())) {
            spEd.putBoolean("crTransPermi", permissionStatus);

        } else if (permissionType.equals(GivenUserPermissions.parameters.DEBIT_TRANSACTION.getParam())) {
            spEd.putBoolean("drTransPermi", permissionStatus);


        } else if (permissionType.equals(GivenUserPermissions.parameters.DELETE_TRANSACTION.getParam())) {
            spEd.putBoolean("delTransPermi", permissionStatus);


        } else if (permissionType.equals(GivenUserPermissions.parameters.UPDATE_ACCOUNT_DETAILS.getParam())) {
            spEd.putBoolean("updAccDetPermi", permissionStatus);

        } else if (permissionType.equals(GivenUserPermissions.parameters.ADD_ACCOUNT_USER.getParam())) {
            spEd.putBoolean("addAccUsrPermi", permissionStatus);

        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next getDefaultSettings read sees the new value.
        spEd.apply();
    }

    /**
     * Only a 401 reply is handled here. Other status codes, and errors with no HTTP response
     * (where networkResponse is null), get no handling beyond what the caller does.
     */
    private void showServerError(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            if (response.statusCode == 401) {
                ServerAuthenticationErrorHandle.getError401.get401Error(getApplicationContext());
            }
        }

    }
    /**
     * Fetches one page of groups for the user in the "unique_id" extra and appends its rows to the
     * list the adapter shows. Earlier pages stay, so rows build up as the user scrolls.
     */
    private void getAllGroupList(int pageNo, ProgressBar progressBar, LinearLayout linearGroupDialog, List<GroupResponse> userGroupResponse) {

        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.GET_ALL_GROUPS_FOR_USER);
        customUrlBuilder.addParameter("pageNo", String.valueOf(pageNo));
        // The same value 10 is given to the scroll listener in getNewOnScrollListener.
        customUrlBuilder.addParameter("sizeLimit", "10");
        customUrlBuilder.addParameter("uid", getIntent().getStringExtra("unique_id"));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,  customUrlBuilder.getUrlWithParams(), null,
                response -> {
                    Log.d("getAllGroupList", "" + response);
                    progressBar.setVisibility(View.GONE);
                    linearGroupDialog.setVisibility(View.VISIBLE);
                    showApiError(response);
                    try {
                        String statusCode = response.getString("statusCode");
                        // Compared without regard to case, unlike the exact match in
                        // updateUserPermission. A non-200 page adds nothing, but the spinner above
                        // is already hidden.
                        if ("200".equalsIgnoreCase(statusCode)) {

                            JSONArray dataArray = response.getJSONArray("data");

                            for (int i = 0; i < dataArray.length(); i++) {
                                // Each row is parsed in its own try, so a row missing a field such
                                // as group_id is skipped and the rest of the page is still added.
                                try {
                                GroupResponse groupResponse = new GroupResponse();
                                JSONObject objectData = dataArray.getJSONObject(i);
                                groupResponse.setGroupName(objectData.getString("group_name"));
                                groupResponse.setCustomerCount(objectData.getString("customer_count"));
                                groupResponse.setGroupId(objectData.getString("group_id"));
                                groupResponse.setUserCount(objectData.getString("user_count"));
                                // connected tells the adapter whether this user is already in the
                                // group; the assign and remove callbacks flip it.
                                groupResponse.setConnected(objectData.getBoolean("connected"));
                                userGroupResponse.add(groupResponse);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (null != userGroupAdapter) {
                                userGroupAdapter.notifyDataSetChanged();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                },
                error -> {
                   Log.d("getAllGroupList", "error " + error);
                    progressBar.setVisibility(View.GONE);
                    linearGroupDialog.setVisibility(View.VISIBLE);
                    showServerError(error);
                }) {

            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() {

                return GetHeaderValue.getHeaderRequestWithAuthKey();
            }

        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    private AbsListView.OnScrollListener getNewOnScrollListener(ProgressBar progressBar,
                                                                LinearLayout linearGroupDialog,
                                                                List<GroupResponse> userGroupResponse) {
        // Each loadMore call requests the page number the listener passes in, and the results are
        // appended to the list shared with the adapter.
        return  new WinggzInfiniteScrollListener(10) {
            @Override
            public void loadMore(int page, int totalItemsCount) {

                getAllGroupList(page, progressBar, linearGroupDialog,userGroupResponse);
            }
        };
    }

    /**
     * Called by the adapter for a row's button. isAssign picks the add or the remove request, and
     * both send the "unique_id" extra with the row's group id.
     */
    @Override
    public void onAssignOrRemoveFromGroup(GroupResponse groupResponse, Button btn_assign, boolean isAssign) {

        String uid = getIntent().getStringExtra("unique_id");
        if(isAssign){
            assignUserToSelectedGroup(uid, groupResponse, btn_assign);
        } else {
            deAssignUserToSelectedGroup(uid, groupResponse, btn_assign);
        }


    }

    private void assignUserToSelectedGroup(String uid, GroupResponse groupResponse, Button btn_assign) {

        // The button is disabled and shows a progress label while the request runs, which blocks
        // repeated taps on the same row.
        btn_assign.setEnabled(false);
        btn_assign.setText("Assigning...");
        JSONObject params = new JSONObject();
        try {
            params.put("group_id", groupResponse.getGroupId());
            params.put("uid", uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, ServiceApi.ASSIGN_USER_TO_GROUP, params, response -> {
            GetHTTP200ERROR.JSONOBJECT.getJSONOBJECT(UserPermissionsActivity.this, response);
            Log.d("ASSIGN_USER_TO_GROUP", "" + response);
            try {
                Drawable background = null;
                if("200".equalsIgnoreCase(response.getString("statusCode"))) {

                    // The count is kept as a string, so it is parsed, raised by one and stored
                    // back: "3" becomes "4".
                    int userCount = Integer.parseInt(groupResponse.getUserCount()) + 1;
                    groupResponse.setUserCount(String.valueOf(userCount));
                    groupResponse.setConnected(true);
                    btn_assign.setEnabled(true);
                    btn_assign.setText("Assigned");
                    background = getResources().getDrawable(R.drawable.rounded_4dp_light_grey);
                } else {

                    // A non-200 reply marks the row as not connected and restores the green Assign
                    // button, so the user can try again.
                    groupResponse.setConnected(false);
                    btn_assign.setEnabled(true);
                    btn_assign.setText("Assign");
                    background = getResources().getDrawable(R.drawable.button_back_green_4dp);
                }
                btn_assign.setBackground(background);
                if(null != userGroupAdapter) {
                    userGroupAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {

            }

        }, error -> {

            // On a request error the button is restored, but the row's connected flag and count
            // are left as they were.
            btn_assign.setEnabled(true);
            btn_assign.setText("Assign");
            btn_assign.setBackground(getResources().getDrawable(R.drawable.button_back_green_4dp));
            Log.d("ASSIGN_USER_TO_GROUP", "error" + error);
            showServerError(error);

        }){
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() {

                return GetHeaderValue.getHeaderRequestWithAuthKey();
            }

        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);


    }

    private void deAssignUserToSelectedGroup(String uid, GroupResponse groupResponse, Button btn_assign) {

        btn_assign.setEnabled(false);
        btn_assign.setText("Removing...");
        JSONObject params = new JSONObject();
        try {
            params.put("group_id", groupResponse.getGroupId());
            params.put("uid", uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("deassignUserResp", "json"+params);
        // Removal is sent as a POST to a separate endpoint, with the same group_id and uid body as
        // the assign request.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ServiceApi.REMOVE_USER_TO_GROUP, params, response -> {
            GetHTTP200ERROR.JSONOBJECT.getJSONOBJECT(UserPermissionsActivity.this, response);
            Log.d("deassignUserToSelecte", "" + response);
            try {
                Drawable background = null;
                if("200".equalsIgnoreCase(response.getString("statusCode"))) {

                    // Mirrors the assign case: "4" becomes "3", the row is marked not connected,
                    // and the green Assign style comes back.
                    int userCount = Integer.parseInt(groupResponse.getUserCount()) - 1;
                    groupResponse.setUserCount(String.valueOf(userCount));
                    groupResponse.setConnected(false);
                    btn_assign.setEnabled(true);
                    btn_assign.setText("Assign");
                    background = getResources().getDrawable(R.drawable.button_back_green_4dp);
                } else {
                    // On a non-200 reply the user is still treated as a member, so the grey Remove
                    // button returns.
                    btn_assign.setEnabled(true);
                    groupResponse.setConnected(true);
                    btn_assign.setText("Remove");
                    background = getResources().getDrawable(R.drawable.rounded_4dp_light_grey);
                }
                btn_assign.setBackground(background);
                if(null != userGroupAdapter) {
                    userGroupAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {

            }

        }, error -> {

            btn_assign.setEnabled(true);
            // A failed request also keeps the membership: the row stays connected and shows Remove
            // again.
            groupResponse.setConnected(true);
            btn_assign.setText("Remove");
            Drawable background = getResources().getDrawable(R.drawable.rounded_4dp_light_grey);
            btn_assign.setBackground(background);
            Log.d("deassignUserToSelecte", "error" + error);
            showServerError(error);

        }){
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequestWithAuthKey();
            }

        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen view each time the screen comes to the front, not only when it is first
        // created.
        trackScreenView("UserPermissionsActivity" );
    }


}
