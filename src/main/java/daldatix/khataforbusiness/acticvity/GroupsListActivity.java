/*
 * Shows the user's customer groups as a paged list and lets the user create, open and delete
 * groups on the server. Opening the screen empties the shared list and installs a new
 * infinite-scroll listener, whose loadMore callback fetches pages of ten rows and appends them to
 * groupResponseList for the adapter to draw. Creating a group reloads from the first page,
 * deleting removes one row locally, and returning from the details screen updates one row's
 * customer count by its position. A normal exit reports in the refreshList extra whether any group
 * was opened.
 */
package daldatix.khataforbusiness.acticvity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.textfield.TextInputLayout;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.adapter.GroupAdapter;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.custom.NavigationHelper;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.WinggzInfiniteScrollListener;
import daldatix.khataforbusiness.response.GroupResponse;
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
 * Also receives delete requests from GroupAdapter rows through the GroupInteraction callback.
 */
public class GroupsListActivity extends CustomAppActivity implements GroupAdapter.GroupInteraction {

    /**
     * Backing list shared with groupAdapter; it is cleared, appended to and trimmed in place and
     * never replaced, so the adapter always sees the same instance.
     */
    public List<GroupResponse> groupResponseList;
    public ListView listView;
    public ProgressBar progressBar;
    public LinearLayout linearLayout;
    public GroupAdapter groupAdapter;
    public RelativeLayout createGroupRelative;
    public VolleySingleton volleySingleton;
    /**
     * Becomes true once any row is opened, and is returned under the same extra name when the
     * screen finishes through finishWithIntentData.
     */
    public boolean refreshList = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups_list);
        overridePendingTransition(R.anim.in_left, R.anim.in_right);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.group);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        FirebaseEvent.setFirebaseEvent("ViewType",
                "screen",
                "GROUP_LIST", getApplicationContext());

        volleySingleton = VolleySingleton.getInstance(getApplicationContext());

        groupResponseList = new ArrayList<>();
        // The adapter gets this activity as its GroupInteraction, so a row's delete action comes
        // back to deleteGroupDialog.
        groupAdapter = new GroupAdapter(groupResponseList, this);

        // Views must be found before the adapter is attached and the listeners are set, because
        // both use listView and createGroupRelative.
        layoutSettings();

        listView.setAdapter(groupAdapter);

        listeners();

        // onCreate queues no request itself; loading goes through the scroll listener that
        // refreshList installs.
        refreshList();

    }

    private void listeners() {
        createGroupRelative.setOnClickListener(view -> dialogForCreatingGroup());
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (groupResponseList == null) {
                return;
            }
            // Records that a group was opened, so the caller of this screen is told to reload when
            // it finishes.
            refreshList = true;
            GroupResponse groupResponse = groupResponseList.get(position);

            Intent intent = new Intent(getApplicationContext(), GroupDetailsActivity.class);
            intent.putExtra("groupName", groupResponse.getGroupName());
            intent.putExtra("groupId", groupResponse.getGroupId());
            intent.putExtra("groupCustomerCount", groupResponse.getCustomerCount());
            // The row position goes to the details screen and comes back in its result, so
            // onActivityResult can update the same row without searching by id.
            intent.putExtra("position", position);
            startActivityForResult(intent, KhataConstants.GROUP_CONSTANT);
        });
    }

    private void layoutSettings() {
        linearLayout = findViewById(R.id.linear_group_listView);
        progressBar = findViewById(R.id.progress_group_lv);
        listView = findViewById(R.id.groups_list_view);
        ViewStub viewStub = findViewById(R.id.groups_view_stub);
        // The ListView shows the stub whenever the adapter has no rows, for example before the
        // first page arrives or after the last group is deleted.
        listView.setEmptyView(viewStub);
        createGroupRelative = findViewById(R.id.create_group_relative);
    }

    private void refreshList() {
        progressBar.setVisibility(View.VISIBLE);
        // The list area stays hidden behind the spinner until the first response or error for the
        // new load arrives.
        linearLayout.setVisibility(View.GONE);
        if (groupResponseList != null) {
            groupResponseList.clear();
        }
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
        // A new listener is built on every refresh, and it is the only caller of getAllGroups in
        // this class.
        listView.setOnScrollListener(getNewOnScrollListener());
    }

    private AbsListView.OnScrollListener getNewOnScrollListener() {
        // The 10 given here is the same value that getAllGroups sends as sizeLimit.
        return new WinggzInfiniteScrollListener(10) {
            @Override
            public void loadMore(int pageNo, int totalItemsCount) {
                getAllGroups(pageNo);
            }
        };
    }

    /**
     * Requests one page of groups and appends the parsed rows to the shared list. Rows from
     * earlier pages stay, so pages build up until refreshList clears them.
     */
    private void getAllGroups(int pageNumber) {
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.GET_ALL_GROUPS_FOR_CUSTOMER);
        customUrlBuilder.addParameter("pageNo", "" + pageNumber);
        customUrlBuilder.addParameter("sizeLimit", "10");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, customUrlBuilder.getUrlWithParams(), null, response -> {
            Log.d("getGroupMethod", "" + response);
            // Runs before any parsing, so it sees the raw body even when statusCode is not 200.
            validateResponseForError(response);
            // The spinner is hidden on every reply, including non-200 or unreadable ones, so the
            // list area is shown again once any response arrives.
            progressBar.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
            try {
                // The status is read from the body's statusCode string. Any other value leaves the
                // list unchanged and shows no message.
                if ("200".equalsIgnoreCase(response.getString("statusCode"))) {

                    // JSONObject.isNull is true both for a missing key and for JSON null, so
                    // either case appends nothing and skips the adapter refresh.
                    if (!response.isNull("data")) {

                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                GroupResponse groupResponse = new GroupResponse();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // getString/getBoolean throw JSONException if a key is missing. The
                                // catch below then skips only that row.
                                groupResponse.setGroupName(jsonObject.getString("group_name"));
                                groupResponse.setCustomerCount(jsonObject.getString("customer_count"));
                                groupResponse.setGroupId(jsonObject.getString("group_id"));
                                groupResponse.setUserCount(jsonObject.getString("user_count"));
                                groupResponse.setConnected(jsonObject.getBoolean("connected"));
                                // Rows are appended in the order the server sends them, after any
                                // rows already loaded.
                                groupResponseList.add(groupResponse);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (groupAdapter != null) {
                            groupAdapter.notifyDataSetChanged();
                        }
                    }

                }

            } catch (Exception e) {
                // Reached when statusCode is missing or data is not an array; the list is left as
                // it was.
                e.printStackTrace();
            }
        }, error -> {
            Log.d("getGroupMethod", "error " + error);
            progressBar.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
            showServerError(error);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // All three requests in this class send the same headers from GetHeaderValue.
                return GetHeaderValue.getHeaderRequestWithAuthKey();
            }
        };

        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Builds the create dialog from a custom layout whose own buttons handle create and cancel.
     * Nothing is sent until a non-empty name is entered.
     */
    private void dialogForCreatingGroup() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View createGroupView = layoutInflater.inflate(R.layout.create_group_dialog_layout, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(createGroupView);
        final EditText groupEdt = createGroupView.findViewById(R.id.group_name_dialog_edt);
        final TextInputLayout textInputLayout = createGroupView.findViewById(R.id.group_name_til);

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputMethodManager != null) {
            groupEdt.requestFocus();
            // The keyboard is forced open as the dialog appears; the dismiss listener below hides
            // it again after both cancel and a successful create.
            inputMethodManager.toggleSoftInputFromWindow(linearLayout.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        }

        groupEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears any shown validation error as soon as the user types.
                textInputLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Button createGroupBtn = createGroupView.findViewById(R.id.create_group_dialog_btn);
        Button cancelBtn = createGroupView.findViewById(R.id.cancel_group_dialog_btn);

        createGroupBtn.setOnClickListener(view -> {
            String groupName = groupEdt.getText().toString();
            // TextUtils.isEmpty rejects only a zero-length name, so a name of spaces only passes
            // and is sent.
            if (TextUtils.isEmpty(groupName)) {
                textInputLayout.setError("Group name cannot be empty");
            } else {
                // The dialog stays open while the request runs; createGroupMethod dismisses it
                // only after a 200 status.
                createGroupMethod(groupName, alertDialog);
            }
        });

        cancelBtn.setOnClickListener(view -> {
            alertDialog.dismiss();
        });

        alertDialog.setOnDismissListener(dialog -> hideKeyBoard(groupEdt));
        alertDialog.setOnShowListener(arg0 -> {
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
        });
        alertDialog.show();
    }

    private void hideKeyBoard(EditText groupEdt) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(groupEdt.getWindowToken(), 0);
        }
    }

    /**
     * Sends the name as a query parameter on a PUT with no body. On status 200 it closes the
     * dialog and reloads the list from the first page through refreshList, rather than inserting
     * the new group locally.
     */
    private void createGroupMethod(String name, AlertDialog alertDialog) {
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.CREATE_GROUP);
        customUrlBuilder.addParameter("group_name", name);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, customUrlBuilder.getUrlWithParams(), null, response -> {
            validateResponseForError(response);
            Log.d("createGroupMethod", "" + response);
            try {
                if ("200".equalsIgnoreCase(response.getString("statusCode"))) {
                    alertDialog.dismiss();
                    refreshList();
                }
            } catch (Exception ignored) {
            }
        }, error -> {
            Log.d("createGroupMethod", "error" + error);
            // On failure the dialog stays open, so the user can retry or cancel.
            showServerError(error);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequestWithAuthKey();
            }
        };

        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Acts only on HTTP 401, which goes to ServerAuthenticationErrorHandle. Failures with no
     * networkResponse, such as timeouts, get no message here.
     */
    private void showServerError(VolleyError error) {
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null && networkResponse.statusCode == 401) {
            ServerAuthenticationErrorHandle.getError401.get401Error(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.group_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The two item checks are separate, and the event is passed to super in every case.
        if (item.getItemId() == android.R.id.home) {
            goBack();
        }
        if (item.getItemId() == R.id.add_group_item) {
            dialogForCreatingGroup();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void deleteGroupDialog(String groupName, String groupId, int position) {
        // Only shows a confirmation; the delete request is sent after the user confirms.
        dialogForDeletionOfGroup(groupName, groupId, position);
    }

    private void dialogForDeletionOfGroup(String groupName, final String groupId, final int position) {

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setMessage("Delete '" + groupName + "' group ?")
                .setPositiveButton(getResources().getString(R.string.del), null)
                .setNegativeButton(getResources().getString(R.string.cancel1), null)
                .create();

        // The dialog's buttons exist only once it is shown, so their click listeners are replaced
        // here. Delete dismisses the dialog first and then queues the request.
        alertDialog.setOnShowListener(dialog -> {


            AlertDialog d = (AlertDialog) dialog;

            Button positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(v -> {
                dialog.dismiss();
                deleteGroup(groupId, position);
            });

            Button negativeBtn = d.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeBtn.setOnClickListener(v -> dialog.dismiss());
        });
        alertDialog.show();
    }

    /**
     * Removes the row whose group id matches; the list is not reloaded.
     */
    private void deleteGroup(String groupId, final int position) {
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        // The group id is sent as the last path segment of the delete URL.
        customUrlBuilder.setUrl(ServiceApi.DELETE_GROUP + "/" + groupId);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.DELETE, customUrlBuilder.getUrlWithParams(), null, response -> {
            validateResponseForError(response);
            Log.d("deleteGroupMethod", "" + response);
            try {
                if ("200".equalsIgnoreCase(response.getString("statusCode"))) {
                    if (groupResponseList != null) {
                        // The position argument is not used for removal; the loop removes the
                        // first row with the same id and then stops.
                        for (int i = 0; i < groupResponseList.size(); i++) {
                            if (groupId.equals(groupResponseList.get(i).getGroupId())) {
                                groupResponseList.remove(i);
                                break;
                            }
                        }
                    }
                    if (groupAdapter != null) {
                        groupAdapter.notifyDataSetChanged();
                    }

                }
            } catch (Exception ignored) {
            }
        }, error -> {
            Log.d("deleteGroupMethod", "error " + error);
            showServerError(error);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequestWithAuthKey();
            }
        };

        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    private void goBack() {
        // When opened from a notification the screen goes to home instead of returning a result,
        // so refreshList is not reported in that case.
        if (getIntent().getBooleanExtra("fromNotification", false)) {
            NavigationHelper.gotoHomeActivityFromNotificationAndHomeScreenShortcut(getApplicationContext());
        } else {
            finishWithIntentData();
        }
        // The exit animation runs in both branches.
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
    }

    private void finishWithIntentData() {
        Intent intent = new Intent();
        // The result is always RESULT_OK; the caller uses this flag to decide whether to reload.
        intent.putExtra("refreshList", refreshList);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called; goBack does the finishing and sets the exit animation.
        goBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        CustomAppActivity.trackScreenView("GroupsListActivity");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // GROUP_CONSTANT is the request code used when opening GroupDetailsActivity.
        if (requestCode == KhataConstants.GROUP_CONSTANT && resultCode == RESULT_OK && data != null) {
            // The count is kept as a String, as it is when rows are parsed in getAllGroups.
            String updatedCustomerCount = data.getStringExtra("groupCustomerCount");
            // -1 marks a result without a position, and then no row is updated.
            int position = data.getIntExtra("position", -1);

            if (position != -1) {
                // For example, opening row 3 sends position 3; the details screen returns it, and
                // row 3 gets the updated count.
                GroupResponse groupResponse = groupResponseList.get(position);

                if (groupResponse != null) {
                    groupResponse.setCustomerCount(updatedCustomerCount);
                }
                if (groupAdapter != null) {
                    groupAdapter.notifyDataSetChanged();
                }

            }

        }
    }
}
