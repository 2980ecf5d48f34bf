/*
 * Shows the shop's users as a list fetched from the server, lets the owner delete editable users,
 * and opens a permissions screen for any non-owner user. onCreate calls getAllUserList, which
 * clears the shared shopUserListResponseList, fills it from the response and binds UserListAdapter
 * to that same list. A row's delete icon leads through a confirmation dialog to deleteUser, which
 * removes the row on success. Tapping a row runs getShopUserPermission, which stores each
 * permission flag in shared preferences and then opens UserPermissionsActivity. Each request reads
 * the stored auth key in getHeaders, goes through the Volley singleton queue, and sends failures
 * to showServerError.
 */
package daldatix.khataforbusiness.acticvity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.constants.UserTypeEnum;
import daldatix.khataforbusiness.custom.BackgroundUtils;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.GivenUserPermissions;
import daldatix.khataforbusiness.custom.NavigationHelper;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.response.ShopUserListResponse;
import daldatix.khataforbusiness.response.ShopUserPermissions;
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

/**
 * Activity that owns the user list, its adapter and the network calls. The callbacks and the
 * adapter share one list instance, so every change to it here is followed by notifyDataSetChanged
 * or a rebind.
 */
public class UsersListActivity extends CustomAppActivity {

    public ListView usersList;
    public VolleySingleton volleySingleton;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    public ProgressBar progressBar;
    public RelativeLayout relativeLayout;
    /**
     * Row indices in the ListView equal indices in this list, because the adapter is built on this
     * same instance rather than a copy.
     */
    public List<ShopUserListResponse> shopUserListResponseList;
    /**
     * Stays null until the first successful fetch, and is replaced by a new adapter on every later
     * successful fetch.
     */
    public UserListAdapter userListAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.in_left, R.anim.in_right);
        setContentView(R.layout.activity_users_list);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.khata_users_list));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.green_toolbar)));
        }

        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        // Holds the auth key read by every request's getHeaders, and the permission flags that
        // getShopUserPermission writes.
        sharedPreferences = getApplicationContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        relativeLayout = findViewById(R.id.users_relative);
        progressBar = findViewById(R.id.progress_bar_users_list);
        usersList = findViewById(R.id.users_listView);
        ViewStub viewStub = findViewById(R.id.view_stub_users);
        // The stub is shown in place of the list whenever the adapter has no rows, for example
        // when the server returns an empty data array.
        usersList.setEmptyView(viewStub);
        usersList.setOnItemClickListener(itemListListener);
        // Must exist before getAllUserList runs, because its success callback adds to this list
        // without a null check.
        shopUserListResponseList = new ArrayList<>();
        // Runs once per creation. After that the list reloads only from onActivityResult.
        getAllUserList();
        BackgroundUtils.changeStatusBarColor(R.color.green_add_user, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes a fixed screen name on every resume, not only the first time the screen is
        // created.
        trackScreenView("UserListActivity");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_multi_user_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow goes through goBack, so it honours the fromNotification flag in the
            // same way as the back key.
            case android.R.id.home:
                goBack();
                return true;

            case R.id.add_user_menu:
                Intent intent = new Intent(getApplicationContext(), AddMultipleUserActivity.class);
                // Request code 23 is the value onActivityResult checks before deciding whether to
                // reload the list.
                startActivityForResult(intent, 23);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        // A launch flagged fromNotification goes to the home screen through NavigationHelper
        // instead of simply finishing. A missing flag defaults to false.
        boolean fromNotification = getIntent().getBooleanExtra("fromNotification", false);
        if (fromNotification) {
            NavigationHelper.gotoHomeActivityFromNotificationAndHomeScreenShortcut(getApplicationContext());
        } else {
            finish();
        }
        // The exit animation is applied in both branches.
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
    }


    /**
     * A non-null list gets a new adapter bound to it. A null argument only refreshes the current
     * adapter, which holds the list that getAllUserList already cleared, so the error path shows
     * an empty list and the empty view.
     */
    private void setValueInAdapter(List<ShopUserListResponse> val) {
        if (val != null) {
            userListAdapter = new UserListAdapter(val);
            usersList.setAdapter(userListAdapter);
        } else {
            if (userListAdapter != null) {
                userListAdapter.notifyDataSetChanged();
            }
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityUser", "resultCode " + resultCode + " requestCode " + requestCode + " data " + data);
        // The list reloads only when the add screen returns RESULT_OK with refreshList set to
        // true. A cancel, missing data or a false flag leave the rows as they are.
        if (requestCode == 23) {
            if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("refreshList", false)) {
                getAllUserList();
            }
        }
    }



    /**
     * Posts the uid as a URL parameter while a progress dialog stays up. On a "200" status it
     * removes the row at the captured position from the shared list and redraws. Any other status,
     * or a missing statusCode that throws and is caught, leaves the list unchanged.
     */
    private void deleteUser(final int position, final String uid) {
        Log.d("uidDeleteUseer","" + uid);
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.process));
        progressDialog.show();
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.DELETE_USER);
        customUrlBuilder.addParameter("uid", uid);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, customUrlBuilder.getUrlWithParams(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("deleteUserResp",""+response);
                progressDialog.dismiss();
                // Runs before the status check, so it sees every parsed response, successful or
                // not.
                showApiError(response);
                try {
                    if ("200".equals(response.getString("statusCode"))) {
                        if(shopUserListResponseList!=null) {
                            // The position was captured when the row was drawn. Removing it shifts
                            // the later rows down, so deleting row 1 of [A, B, C] leaves [A, C].
                            shopUserListResponseList.remove(position);
                        }
                        if(userListAdapter!=null) {
                            userListAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, error -> {
            // On a failed request only the dialog closes, and the row stays in the list.
            progressDialog.dismiss();
            showServerError(error);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // The auth key is read each time the request is sent, so a key stored later is
                // used. It is null if none is saved. The other header arguments are passed as
                // null.
                String authKey = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
                return GetHeaderValue.getHeaderRequest(null, null, null, authKey);
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }


    private void deleteUserDialogMethod(final ShopUserListResponse val, final int position) {

        // Only editable users get a dialog, which matches getView hiding the delete icon for the
        // others. For a non-editable user this call does nothing.
        if(val.isEditable()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(getResources().getString(R.string.delete_text));
            alertDialog.setMessage(getResources().getString(R.string.delete_warn_text));
            // Back and outside taps cannot dismiss the dialog, so one of the two buttons must be
            // chosen.
            alertDialog.setCancelable(false);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.yes_delete),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String uid = val.getUniqueId();
                            // The delete request is sent only when the uid passes
                            // validateWithStringNull. Otherwise the dialog just closes.
                            if (StringHelper.validateWithStringNull(uid)) {
                                deleteUser(position, uid);
                            }
                        }
                    });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel_text),
                    new DialogInterface.OnClickListener() {
                        // Cancel only closes the dialog.
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            alertDialog.show();
        }
    }


    /**
     * Clears the shared list first so a reload does not duplicate rows, then hides the content
     * behind the progress bar until the GET completes.
     */
    private void getAllUserList() {
        if(shopUserListResponseList!=null) {
            shopUserListResponseList.clear();
        }
        relativeLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, ServiceApi.GET_ALL_SHOP_USER, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("shopuserpermiresp: ", "shopuserpermiresp: " + response);
                showApiError(response);
                try {
                    if ("200".equals(response.getString("statusCode"))) {
                        // isNull is true both for an absent key and for JSON null. In either case
                        // the loop is skipped and an empty list is shown.
                        if (!response.isNull("data")) {
                            JSONArray jsonArray = response.getJSONArray("data");
                            for (int count = 0; count < jsonArray.length(); count++) {
                                // Every element must carry all seven keys. A missing one throws,
                                // the remaining elements are skipped, and the rows already added
                                // stay. With five elements where the third lacks "email", two rows
                                // appear.
                                JSONObject jo = jsonArray.getJSONObject(count);
                                ShopUserListResponse shopUserListResponse = new ShopUserListResponse();
                                shopUserListResponse.setName(jo.getString("name"));
                                shopUserListResponse.setCountryCode(jo.getString("country_code"));
                                shopUserListResponse.setMobileNo(jo.getString("mobile_no"));
                                shopUserListResponse.setEmail(jo.getString("email"));
                                shopUserListResponse.setUniqueId(jo.getString("unique_id"));
                                shopUserListResponse.setUserType(jo.getString("user_type"));
                                shopUserListResponse.setEditable(jo.getBoolean("editable"));

                                shopUserListResponseList.add(shopUserListResponse);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                // This sits after the try/catch, so the spinner is cleared and the adapter is
                // rebound even when parsing fails or the status is not "200".
                relativeLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                setValueInAdapter(shopUserListResponseList);
            }
        }, error -> {
            // On failure the layout is restored and the existing adapter redraws the
            // already-cleared list.
            relativeLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            setValueInAdapter(null);
            showServerError(error);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                String authKey = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
                return GetHeaderValue.getHeaderRequest(null, null, null, authKey);
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Fetches the permission entries for one user and writes each entry's status under a fixed
     * preference key chosen by its type. When the status is "200" it then opens the permissions
     * screen with the user's details.
     */
    private void getShopUserPermission(final String uniqueId, final boolean editable, final String name, final String mobileNo) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.process));
        progressDialog.show();
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.GET_SHOP_USR_PERMISSION);
        customUrlBuilder.addParameter("uid", uniqueId);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, customUrlBuilder.getUrlWithParams(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("shopUserPermission", "" + response);
                showApiError(response);

                try {
                    // Dismissed inside the try before the status check, so the dialog closes for
                    // any parsed response, including a non-200 one.
                    progressDialog.dismiss();
                    if ("200".equals(response.getString("statusCode"))) {
                        if (!response.isNull("data")) {
                            JSONArray jsonArray = response.getJSONArray("data");
                            for (int count = 0; count < jsonArray.length(); count++) {
                                // A fresh editor is created for each entry and applied at the end
                                // of that iteration. apply updates the in-memory preferences at
                                // once, so reads made after this loop see the new values.
                                editor = sharedPreferences.edit();
                                JSONObject jo = jsonArray.getJSONObject(count);
                                ShopUserPermissions shopUserPermissions = new ShopUserPermissions();
                                shopUserPermissions.setType(jo.getString("type"));
                                shopUserPermissions.setStatus(jo.getBoolean("status"));

                                // Each type is compared against the seven permission parameters in
                                // turn. An entry whose type matches none of them writes nothing.
                                if (jo.getString("type").equals(GivenUserPermissions.parameters.ADD_CUSTOMER.getParam())) {
                                    editor.putBoolean("addCustPermi", jo.getBoolean("status"));
                                } else if (jo.getString("type").equals(GivenUserPermissions.parameters.DELETE_CUSTOMER.getParam())) {
                                    editor.putBoolean("delCustPermi", jo.getBoolean("status"));
                                } else if (jo.getString("type").equals(GivenUserPermissions.parameters.CREDIT_TRANSACTION.getParam())) {
                                    editor.putBoolean("crTransPermi", jo.getBoolean("status"));
                                } else if (jo.getString("type").equals(GivenUserPermissions.parameters.DEBIT_TRANSACTION.getParam())) {
                                    editor.putBoolean("drTransPermi", jo.getBoolean("status"));
                                } else if (jo.getString("type").equals(GivenUserPermissions.parameters.DELETE_TRANSACTION.getParam())) {
                                    editor.putBoolean("delTransPermi", jo.getBoolean("status"));
                                } else if (jo.getString("type").equals(GivenUserPermissions.parameters.UPDATE_ACCOUNT_DETAILS.getParam())) {
                                    editor.putBoolean("updAccDetPermi", jo.getBoolean("status"));
                                } else if (jo.getString("type").equals(GivenUserPermissions.parameters.ADD_ACCOUNT_USER.getParam())) {
                                    editor.putBoolean("addAccUsrPermi", jo.getBoolean("status"));
                                }
                                editor.apply();
                            }
                        }
                        // Reached even when data is null. In that case no flags are written, and
                        // any values stored earlier stay as they were.
                        goToUserPermissionsActivity(uniqueId, editable, name, mobileNo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                showServerError(error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                String authKey = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
                return GetHeaderValue.getHeaderRequest(null, null, null, authKey);
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Passes the user's id, editable flag, mobile number and name as extras under these keys.
     */
    private void goToUserPermissionsActivity(String uniqueId, boolean editable, String name, String mobileNo) {
        Intent intent = new Intent(getApplicationContext(), UserPermissionsActivity.class);
        intent.putExtra("unique_id", uniqueId);
        intent.putExtra("isEditable", editable);
        intent.putExtra("userMobileNumber", mobileNo);
        intent.putExtra("userName", name);
        startActivity(intent);

    }


    /**
     * Requests the credits for a feature type. If data.credits.creditTotal is above zero, it opens
     * the add screen with request code 23, so a successful add reloads the list. Null credits or a
     * total of zero or less shows the purchase prompt instead. For example, creditTotal 3 opens
     * the screen, while 0 shows the snackbar.
     */
    private void getUsersCountAvailable(int featureType) {
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.GET_FEATURES_CREDITS);
        customUrlBuilder.addParameter("featureType", String.valueOf(featureType));
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, customUrlBuilder.getUrlWithParams(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                showApiError(response);
                Log.d("ongetUSERSCOUNTRespon", "onResponse" + response);
                try {
                    if (response.getString("statusCode").equalsIgnoreCase("200")) {
                        // getJSONObject throws when data is absent or null. The exception is
                        // caught below and nothing is shown.
                        JSONObject dobject = response.getJSONObject("data");
                        if (!dobject.isNull("credits")) {
                            JSONObject credits = dobject.getJSONObject("credits");
                            if (credits.getInt("creditTotal") > 0) {
                                Intent intent = new Intent(getApplicationContext(), AddMultipleUserActivity.class);
                                startActivityForResult(intent, 23);
                            } else {
                                showSnackbarAndPurchaseMembershipFeature();
                            }
                        } else {
                            showSnackbarAndPurchaseMembershipFeature();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showServerError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                String authKey = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
                return GetHeaderValue.getHeaderRequest(null, null, null, authKey);
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Only 401 and 404 produce feedback. Other status codes, and failures with no network response
     * such as a lost connection or a timeout, pass silently here.
     */
    private void showServerError(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response != null && response.statusCode == 401) {
            // A 401 is handed to the shared authentication handler with the application context.
            ServerAuthenticationErrorHandle.getError401.get401Error(getApplicationContext());
        } else if (response != null && response.statusCode == 404) {
            Toast.makeText(getApplicationContext(), "Something went wrong, Please try again later", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Owners are matched case-insensitively against UserTypeEnum.OWNER.type and ignored. Any other
     * row fetches its permissions before the next screen opens. The click position indexes the
     * shared list directly.
     */
    public AdapterView.OnItemClickListener itemListListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View itemLayoutView, int position, long rowId) {
            ShopUserListResponse shopUserListResponse = shopUserListResponseList.get(position);
            if (!shopUserListResponse.getUserType().equalsIgnoreCase(UserTypeEnum.OWNER.type)) {
                getShopUserPermission(shopUserListResponse.getUniqueId(), shopUserListResponse.isEditable(),
                        shopUserListResponse.getName(), shopUserListResponse.getMobileNo());
            }
        }
    };


    /**
     * Shows a prompt with a custom duration of 10000 milliseconds. Its action button opens
     * MemberShipList.
     */
    private void showSnackbarAndPurchaseMembershipFeature() {
        Snackbar snackbar = Snackbar
                .make(usersList, getResources().getString(R.string.purchase_a_higher_value_plan), 10000);
        snackbar.show();
        snackbar.setAction(getResources().getString(R.string.purchase), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MemberShipList.class));
            }
        });
    }



    /**
     * Adapter over the list reference it is given, not a copy. Changes made to that list show up
     * only after notifyDataSetChanged.
     */
    public class UserListAdapter extends BaseAdapter {
        public List<ShopUserListResponse> mArrayList;

        public UserListAdapter(List<ShopUserListResponse> shopUserListResponseList) {
            mArrayList = shopUserListResponseList;
        }

        @Override
        public int getCount() {
            return mArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return mArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the first index whose element equals the item at position. This equals
            // position unless an earlier element is equal to it.
            return mArrayList.indexOf(getItem(position));
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is, and a new one is inflated only when none is given.
            // attachToRoot is false because the ListView adds the row itself.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_users_list, parent, false);
            }
            final ShopUserListResponse user = mArrayList.get(position);
            TextView userName = convertView.findViewById(R.id.user_name);
            TextView userType = convertView.findViewById(R.id.usrTxt);
            ImageView deleteBtn = convertView.findViewById(R.id.delete_user_img);
            TextView nameTextView = convertView.findViewById(R.id.name_user_tv);
            String userTypeStr;

            boolean editable = user.isEditable();
            // Owners are labelled with the literal "Admin:", and every other type gets the
            // resource string.
            userTypeStr = user.getUserType().equalsIgnoreCase(UserTypeEnum.OWNER.type) ? "Admin:" : getResources().getString(R.string.user_item_text);
            userType.setText(userTypeStr);
            String name = user.getName();
            // The name is cleared when it fails validation, so a recycled row does not keep the
            // previous user's name.
            if (StringHelper.validateWithStringNull(name)) {
                nameTextView.setText(name);
            } else {
                nameTextView.setText("");
            }

            // Visibility and the listener are reset on every bind because rows are recycled. The
            // listener captures this row's user and position.
            deleteBtn.setVisibility(editable ? View.VISIBLE : View.GONE);
            deleteBtn.setOnClickListener(v -> {
                deleteUserDialogMethod(user, position);
            });
            // Concatenating with an empty string turns a null mobile number into the text "null".
            userName.setText(user.getMobileNo() + "");
            return convertView;
        }

    }

}
