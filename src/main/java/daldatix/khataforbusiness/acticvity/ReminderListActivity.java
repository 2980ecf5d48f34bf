/*
 * Shows a 28-day reminder calendar and, under it, a paged list of customer reminders for one
 * chosen day, loaded from the server. onCreate wires the views and, when an auth key is stored,
 * builds the day cells and list adapters and calls refreshList. refreshList empties the list,
 * shows the spinner, locks the grid and installs a fresh scroll listener whose loadMore is the
 * only caller of getReminderList. Rows are appended by getReminderList's callback, which then
 * unlocks the grid. Selected day, cell markers and the list are shared activity state read by both
 * adapters and the Volley callbacks.
 */
package daldatix.khataforbusiness.acticvity;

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
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.adapter.ReminderListAdapter;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.custom.NavigationHelper;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.custom.WinggzInfiniteScrollListener;
import daldatix.khataforbusiness.response.ReminderResponse;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reminder screen: the grid cells come from numbers, the list rows from reminderResponseList, and
 * date holds the day string picked on the grid.
 */
public class ReminderListActivity extends CustomAppActivity {

    public TextView reminderDateTv;
    public LinearLayout linearLayout;
    public GridView gridView;
    public List<ReminderResponse> reminderResponseList;
    public ListView listView;
    public VolleySingleton volleySingleton;
    public SharedPreferences sharedPreferences;
    public ReminderListAdapter reminderListAdapter;
    /**
     * Stays null until a grid cell is clicked; while null, getReminderList asks for today's day of
     * month.
     */
    public String date = null;
    /**
     * Set once any row opens customer details, and returned to the caller as the refreshList extra
     * so it can reload its own data.
     */
    public boolean toRefreshList = false;
    public SwipeRefreshLayout swipeRefreshLayout;
    public List<ReminderResponse> numbers;
    /**
     * Day number the calendar adapter highlights; 0 highlights nothing because cells hold days 1
     * to 28.
     */
    public int selectedDayClick;
    public ReminderCalenderAdapter reminderCalenderAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // layoutSettings runs before the auth check because both branches after it, and
        // refreshList, use the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_list);
        overridePendingTransition(R.anim.in_left, R.anim.in_right);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.date_wise_reminder));
        }
        sharedPreferences =
                getApplicationContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        layoutSettings();
        // Without a stored auth key no adapters are built and the user is sent to mobile
        // verification instead.
        if (StringHelper.validateWithStringNull(sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null))) {
            reminderResponseList = new ArrayList<>();
            reminderListAdapter = new ReminderListAdapter(reminderResponseList);
            listView.setAdapter(reminderListAdapter);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // The calendar cells must exist before refreshList(true), since the date-marker
            // request marks entries of numbers.
            fixValuesForCalender();
            refreshList(true);
            listeners();
        } else {
            NavigationHelper.gotoMobileVerificationActivity(getApplicationContext());
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishWithIntent();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finishWithIntent();
    }

    /**
     * Called with the grid cell's day as text, e.g. "15"; parseInt turns it into the highlight
     * value 15, the grid is redrawn to move the highlight, and the list is reloaded for that day
     * without re-fetching the date markers.
     */
    private void datePicker(String day) {
        date = day;
        selectedDayClick = Integer.parseInt(day);
        if (reminderCalenderAdapter != null) {
            reminderCalenderAdapter.notifyDataSetChanged();
        }
        refreshList(false);
        Log.d("newCalendar", "" + selectedDayClick);
    }


    /**
     * Chooses how to leave: opened from a notification goes to home, opened from the home-screen
     * shortcut logs an event and goes to home, otherwise the result intent carrying toRefreshList
     * is returned to the caller.
     */
    private void finishWithIntent() {
        if (!getIntent().getBooleanExtra("fromNotification", false)) {
            boolean xmlIntent = getIntent().getBooleanExtra("fromHomeScreen", false);
            Log.d("xmlIntent", "" + xmlIntent);
            if (!xmlIntent) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("refreshList", toRefreshList);
                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                FirebaseEvent.setFirebaseEvent("ViewType", "notification", "REMINDER_FROM_SHORTCUT", getApplicationContext());
                NavigationHelper.gotoHomeActivityFromNotificationAndHomeScreenShortcut(getApplicationContext());
            }
        } else {
            NavigationHelper.gotoHomeActivityFromNotificationAndHomeScreenShortcut(getApplicationContext());
        }
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
    }

    /**
     * Builds one calendar entry per day from 1 to 28, so day d sits at grid position d - 1; the
     * grid click handler depends on this order to read numbers.get(position).
     */
    private void fixValuesForCalender() {
        ReminderResponse response;
         numbers =
                new ArrayList<>();
        for (int i = 1; i <= 28; i++) {
            response = new ReminderResponse();
            response.setDay(i);
            numbers.add(response);
        }
        reminderCalenderAdapter = new ReminderCalenderAdapter(getApplicationContext(), numbers);
        gridView.setAdapter(reminderCalenderAdapter);
    }


    /**
     * Each call makes a new listener instance, so paging state kept by an earlier listener is not
     * carried over; every page it asks for is passed to getReminderList.
     */
    private AbsListView.OnScrollListener getNewOnScrollListener() {
        return new WinggzInfiniteScrollListener(10) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                getReminderList(page);
            }
        };
    }


    /**
     * Clears every cell's marker first, so days that no longer have reminders lose their dot even
     * if the request fails.
     */
    private void getReminderDatesAndCount() {
        if (numbers != null) {

            for (ReminderResponse calenderResponse : numbers) {
                calenderResponse.setStatus(false);
            }
        }
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, ServiceApi.GET_REMINDER_DATES, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("getReminderDates", "" + response);
                showApiError(response);
                try {
                    // A statusCode other than "200" or a null data field leaves all markers
                    // cleared and the grid is not redrawn.
                    if ("200".equalsIgnoreCase(response.getString("statusCode")) &&
                            !response.isNull("data")) {
                        JSONArray dataArray = response.getJSONArray("data");
                        JSONObject jsonObject;
                        for (int i = 0; i < dataArray.length(); i++) {
                            jsonObject = dataArray.getJSONObject(i);

                            int day = jsonObject.getInt("day");
                            int count = jsonObject.getInt("count");
                            Log.d("reminderDateFor", "" + day);

                            // Marks each cell whose day equals the returned day; comparing the two
                            // as text gives the same result as comparing the ints. Example: day 15
                            // sets status on the entry at position 14, and a day above 28 matches
                            // no cell.
                            for (ReminderResponse calenderResponse : numbers) {
                                if (String.valueOf(calenderResponse.getDay()).equalsIgnoreCase(String.valueOf(day))) {
                                    Log.d("reminderDateFor", "get Day :" + calenderResponse.getDay());
                                    calenderResponse.setStatus(true);
                                }
                            }
                        }
                        if (reminderCalenderAdapter != null) {
                            reminderCalenderAdapter.notifyDataSetChanged();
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
            // The auth key is read from preferences when Volley builds the request, so a key saved
            // after this request was created is still used.
            @Override
            public Map<String, String> getHeaders() {

                return GetHeaderValue.getHeaderRequest(
                        null,
                        null,
                        null,
                        sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }


    /**
     * @param pageNo page number for data
     */
    private void getReminderList(final int pageNo) {
        // Query carries pageNo, sizeLimit 20 and day; when date is null, day is today's two-digit
        // day of month, e.g. "05" on the fifth.
        CustomUrlBuilder urlBuilder = new CustomUrlBuilder();
        urlBuilder.setUrl(ServiceApi.GET_REMINDER_BY_DAY);
        urlBuilder.addParameter("pageNo", pageNo + "");
        urlBuilder.addParameter("sizeLimit", "20");

        if (date != null) {
            urlBuilder.addParameter("day", date + "");
            // The heading above the list shows the requested day as text.
            reminderDateTv.setText(date + "");
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd", Locale.ENGLISH);
            urlBuilder.addParameter("day", dateFormat.format(new Date()) + "");
            reminderDateTv.setText(dateFormat.format(new Date()) + "");
            // selectedDayClick is taken from today only for days 1 to 28. Otherwise it keeps its
            // previous value, which is 0 before any click.
            if (Integer.parseInt(dateFormat.format(new Date())) <= 28) {
                selectedDayClick = Integer.parseInt(dateFormat.format(new Date()));
                urlBuilder.addParameter("day", selectedDayClick + "");
            }
        }
        Log.d("daySelected", "" + selectedDayClick);

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, urlBuilder.getUrlWithParams(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                showApiError(response);
                Log.d("GET_REMINDER_LIST", "" + response);
                try {
                    // Runs before parsing so the spinner stops even when the body cannot be read.
                    swipeRefreshLayout.setRefreshing(false);
                    // Undoes what refreshList hid and disabled. The error path does the same.
                    gridView.setEnabled(true);
                    linearLayout.setVisibility(View.VISIBLE);
                    // Rows are only appended here, never cleared; refreshList does the clearing,
                    // so successive pages build up one list.
                    if ("200".equalsIgnoreCase(response.getString("statusCode")) &&
                            !response.isNull("data")) {
                        JSONArray dataArray = response.getJSONArray("data");
                        JSONObject jsonObject;
                        ReminderResponse reminder;
                        if (dataArray.length() > 0) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                reminder = new ReminderResponse();
                                jsonObject = dataArray.getJSONObject(i);
                                reminder.setName(jsonObject.getString("name"));
                                reminder.setMobileNumber(jsonObject.getString("mobile_no"));
                                reminder.setDay(jsonObject.getInt("day"));
                                // A missing key or wrong type in any element throws, leaving the
                                // rows added so far in the list; the catch below still redraws the
                                // list.
                                reminder.setStatus(jsonObject.getBoolean("status"));
                                reminder.setUid(jsonObject.getString("unique_id"));
                                if (reminderResponseList != null) {
                                    reminderResponseList.add(reminder);
                                }
                            }
                        }
                        if (reminderListAdapter != null) {
                            reminderListAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (reminderListAdapter != null) {
                        reminderListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path resets the same UI state as the success path so a failed load
                // never leaves the grid locked or the calendar hidden.
                swipeRefreshLayout.setRefreshing(false);
                gridView.setEnabled(true);
                linearLayout.setVisibility(View.VISIBLE);
                showServerError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {

                return GetHeaderValue.getHeaderRequest(
                        null,
                        null,
                        null,
                        sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }


    /**
     * The ViewStub is set as the list's empty view, so it is shown whenever the adapter has no
     * rows.
     */
    private void layoutSettings() {
        swipeRefreshLayout = findViewById(R.id.swipe_refesh_reminder);
        reminderDateTv = findViewById(R.id.day_of_calender_tv);
        linearLayout = findViewById(R.id.linear_reminder_calender);
        gridView = findViewById(R.id.grid_view_reminder_calender);
        ViewStub emptyView = findViewById(R.id.view_stub_reminders);
        listView = findViewById(R.id.list_view_for_reminders);
        listView.setEmptyView(emptyView);
    }

    private void listeners() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads only the list for the current day; the calendar markers
                // are left as they are.
                refreshList(false);
            }
        });
        listView.setOnItemClickListener((parent, view, i, l) -> {
            // Set before opening details so the caller is told to refresh even if nothing changes
            // there.
            toRefreshList = true;
            if (reminderResponseList != null) {
                ReminderResponse reminderResponse = reminderResponseList.get(i);
                Intent intent = new Intent(getApplicationContext(), CustomerDetailsActivity.class);
                intent.putExtra("UiD", reminderResponse.getUid());
                // The row position is sent to the details screen so onActivityResult can patch the
                // same row when it comes back.
                intent.putExtra("position", i);
                startActivityForResult(intent, KhataConstants.REMINDER_TO_CUSTOMER_DETAILS);
                FirebaseEvent.setFirebaseEvent("clickType", "list_item",
                        "REMINDER_TO_CUSTOMER_DETAILS", getApplicationContext());
            }
        });

        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if (numbers != null) {
                // Grid position maps straight to numbers because fixValuesForCalender built one
                // entry per cell in day order.
                ReminderResponse calenderResponse = numbers.get(position);
                datePicker(calenderResponse.getDay() + "");
                FirebaseEvent.setFirebaseEvent("clickType", "layout", "CALENDER_VIEW_CLICK_" + calenderResponse.getDay(), getApplicationContext());
            }

        });

    }

    /**
     * Passing true also re-fetches the calendar markers; onCreate and a status change in details
     * do this, while grid clicks and pull-to-refresh pass false.
     */
    private void refreshList(boolean val) {
        Log.d("selectedDayClick", "" + selectedDayClick);
        if (reminderResponseList != null) {
            reminderResponseList.clear();
            if (reminderListAdapter != null) {
                reminderListAdapter.notifyDataSetChanged();
            }
        }
        // Spinner on, calendar hidden and grid disabled, so no other day can be picked mid-load;
        // both Volley callbacks of getReminderList undo this.
        swipeRefreshLayout.setRefreshing(true);
        linearLayout.setVisibility(View.GONE);
        gridView.setEnabled(false);
        // The list is loaded through the new scroll listener rather than a direct getReminderList
        // call here.
        listView.setOnScrollListener(getNewOnScrollListener());
        if (val) {
            getReminderDatesAndCount();
        }
    }


    /**
     * Only an HTTP 401 is acted on, by handing off to the shared 401 handler; other network errors
     * and timeouts do nothing.
     */
    private void showServerError(VolleyError error) {
        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
            ServerAuthenticationErrorHandle.getError401.get401Error(getApplicationContext());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any child screen returning RESULT_OK with data is
        // handled as customer details.
        if (resultCode == RESULT_OK && data != null) {
            // Defaults to row 0 if the extra is missing, so that row is the one patched.
            int position = data.getIntExtra("position", 0);
            boolean status = data.getBooleanExtra(KhataConstants.IS_REMINDER_STATUS_UPDATED, false);
            String custOmerMobileNumer = data.getStringExtra("mobileNumber");
            Log.d("custOmerMobileNumer", ": " + custOmerMobileNumer);
            // A changed reminder status rebuilds both the list and the calendar markers from the
            // server, since the row may belong to another day now.
            if (status) {
                refreshList(true);
            } else {
                String name = data.getStringExtra("customerName");
                ReminderResponse reminder = reminderResponseList.get(position);
                // The name is only replaced when a non-empty one comes back; the mobile number is
                // replaced or cleared to null.
                if (StringHelper.validateWithStringNull(name) && !name.isEmpty()) {
                    reminder.setName(name);
                }
                if (StringHelper.validateWithStringNull(custOmerMobileNumer) && !custOmerMobileNumer.isEmpty()) {
                    reminder.setMobileNumber(custOmerMobileNumer);
                } else {
                    reminder.setMobileNumber(null);
                }
                if (reminderListAdapter != null) {
                    reminderListAdapter.notifyDataSetChanged();
                }
            }

        }
    }


    /**
     * Non-static inner class, so getView reads the activity's selectedDayClick and resources
     * directly; each cell shows a day number, a dot card when status is true and a highlight for
     * the selected day.
     */
    public class ReminderCalenderAdapter extends BaseAdapter {
        public Context context;
        public List<ReminderResponse> calenderItemList;

        public ReminderCalenderAdapter(Context context, List<ReminderResponse> calenderItemList) {
            this.context = context;
            this.calenderItemList = calenderItemList;
        }

        @Override
        public int getCount() {
            return this.calenderItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return calenderItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the index of the first entry equal to the one at position.
            return this.calenderItemList.indexOf(this.calenderItemList.get(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled views are reused as-is, so every field below is set on each call.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.calender_reminder_view, null);
            }
            ReminderResponse calenderItemResponse = (ReminderResponse) calenderItemList.get(position);
            RelativeLayout relativeLayout = view.findViewById(R.id.relative_selected_calender_date);
            // The reminder dot is shown when getReminderDatesAndCount marked the day and hidden
            // otherwise, which clears dots left on recycled cells.
            FrameLayout blurCardView = (CardView) view.findViewById(R.id.blip_reminder_card);
            TextView dateorDayTv = view.findViewById(R.id.text_reminder_dates_tv);
            dateorDayTv.setText(calenderItemResponse.getDay() + "");
            blurCardView.setVisibility(calenderItemResponse.isStatus() ? View.VISIBLE : View.GONE);
            // Both branches set a background because a recycled cell may still carry the highlight
            // of a previously selected day.
            if (selectedDayClick == calenderItemResponse.getDay()) {
                Log.d("selectedDayClick", "inAdapter " + selectedDayClick);
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.black_05));
            } else {
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.white));
            }
            return view;
        }
    }

}
