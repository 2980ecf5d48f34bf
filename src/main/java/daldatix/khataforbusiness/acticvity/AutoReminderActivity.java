/*
 * Android screen for setting monthly automatic reminders: either one day and an on/off status for
 * all customers, or a day and status for a picked set of customers. Two horizontal day pickers,
 * each showing days 1 to 28 on a list that repeats, share methodForSettingItemInCenter. It snaps
 * the item nearest a center marker and writes the chosen day into a label that the save handlers
 * read. Picked customer ids live in stringListForReminder, which is fed by taps on the paged
 * customer list and by a search box whose filter waits on a Volley request. Every server call is a
 * Volley JSON request carrying the stored auth key, and answered saves set toRefreshReminders,
 * which goBackWithIntent returns to the caller.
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
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.florent37.tutoshowcase.TutoShowcase;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.DelayAutoCompleteTextView;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.custom.GifAnimationDrawable;
import daldatix.khataforbusiness.custom.NavigationHelper;
import daldatix.khataforbusiness.custom.RecyclerTouchListener;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.custom.WinggzInfiniteScrollListener;
import daldatix.khataforbusiness.response.CustomerDetails;
import daldatix.khataforbusiness.response.NumberResponse;
import daldatix.khataforbusiness.response.StateObj;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity with two modes held in viewFlipper: child 0 holds the all-customers settings card and
 * child 1 the selectable customer list. Each of the six server success paths passes the response
 * to showApiError before reading it, and each error path hands the error to showServerError.
 */
public class AutoReminderActivity extends CustomAppActivity {

    public RecyclerView recyclerViewMain, categoryRecycler;
    /**
     * Index of the checked row in categoryRecycler. The starting value matches neither of the two
     * rows that layoutSettings adds, so no row shows as checked until one is tapped.
     */
    public int valueForCheck = 9;
    public TextView selectedDayTv;
    public Switch autoReminderSwitch;
    public SharedPreferences sharedPreferences;
    public VolleySingleton volleySingleton;
    public RelativeLayout setButtonRelative, relativeCancelLayout;
    public ViewFlipper viewFlipper;
    /**
     * Unique ids of the customers picked for a per-customer reminder, trimmed on entry. This list
     * drives the row ticks, the Set button state and the comma-joined customerUid sent to the
     * server.
     */
    public List<String> stringListForReminder;
    public CustomerCategoryAdapter customerCategoryAdapter;
    public LinearLayout reminderCustomerListLinear, reminderSwitchLinear;
    public ListView listView;
    public CustomerListAdapter customerListAdapter;
    /**
     * Rows shown in listView. showCustomerList appends to it page by page and getCustomerList
     * clears it. The adapter holds this same list instance, so it is changed in place rather than
     * replaced.
     */
    public List<CustomerDetails> customerList;
    public ProgressBar progressBar;
    public DelayAutoCompleteTextView delayAutoCompleteTextView;
    public List<CustomerDetails> customerDetailsesForName;
    public String keyword;
    public List<StateObj> stateObjList;
    public CardView cardView;
    /**
     * Horizontal center of the marker that a day picker snaps to. The main picker and the dialog
     * picker share this field, so whichever layout pass ran last sets the value both snap
     * listeners use.
     */
    public int mCenterPivot;
    /**
     * Returned in the result intent under REFRESH_CONTENT. Save paths set it once the server has
     * answered.
     */
    public boolean toRefreshReminders = false;
    /**
     * Gate for the snap logic. Dragging or settling clears it, and a completed snap sets it again,
     * so an idle state with no movement before it does not reselect a day.
     */
    public boolean mAutoSet = true;
    /**
     * Today's day of the month as two digits, for example "05". NumbersAdapter parses it to color
     * past days, and getAutoRemSettings scrolls to it when the server sends no day.
     */
    public String formattedDate;
    /**
     * Day entries for the dialog picker, rebuilt each time the per-customer dialog opens.
     */
    public List<NumberResponse> numberStringList;

    public int itemWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_reminder);

        overridePendingTransition(R.anim.in_left, R.anim.in_right);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.auto_rem_action_bar_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.text_blue)));
        }

        sharedPreferences = getApplicationContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);

        volleySingleton = VolleySingleton.getInstance(getApplicationContext());

        stringListForReminder = new ArrayList<>();

        customerDetailsesForName = new ArrayList<>();

        List<NumberResponse> numberList = new ArrayList<>();

        stateObjList = new ArrayList<>();

        itemWidth = 72;

        //getting date from the system
        getTodayDate();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);

        // Only days 1 to 28 are offered, so a reminder day exists in every month; entry i-1 holds
        // the label "i".
        for (int i = 1; i <= 28; i++) {
            NumberResponse numberResponse = new NumberResponse(false, "" + i);
            numberList.add(numberResponse);
        }

        selectedDayTv = findViewById(R.id.selected_day_tv);

        // The main picker writes the chosen day into selectedDayTv, which saveSettingsListner
        // later reads.
        NumbersAdapter numbersAdapter = new NumbersAdapter(numberList, selectedDayTv);

        // layoutSettings assigns recyclerViewMain, listView, viewFlipper and the other views used
        // below, and fills stateObjList. It must therefore run after stateObjList is created and
        // before any of those views is touched.
        layoutSettings();

        TextView centerIndicator = findViewById(R.id.center_indicator_tv);

        recyclerViewMain.setLayoutManager(linearLayoutManager);

        recyclerViewMain.setAdapter(numbersAdapter);

        customerList = new ArrayList<>();

        customerListAdapter = new CustomerListAdapter(customerList);

        listView.setAdapter(customerListAdapter);

        // Snapping needs the marker's position after layout, so it is wired through a global
        // layout callback rather than computed here.
        methodForSettingItemInCenter(centerIndicator, recyclerViewMain, numbersAdapter, numberList);

        // Row 0 is the all-customers option and row 1 the choose-customers option, in the order
        // layoutSettings adds them.
        categoryRecycler.addOnItemTouchListener(new RecyclerTouchListener
                (getApplicationContext(), categoryRecycler, new CustomerDetailsActivity.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                if (stateObjList != null) {
                    valueForCheck = position;
                    // Row 0 shows the settings card on child 0 at once. Any other row hides the
                    // card and flips to the customer list after a 100 ms delay.
                    if (position == 0) {
                        viewFlipper.setDisplayedChild(0);
                        showLayoutForSettingAutoReminder(View.VISIBLE);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showLayoutForSettingAutoReminder(View.GONE);
                                viewFlipper.setDisplayedChild(1);
                            }
                        }, 100);
                    }

                    // Rebinds the rows so the check mark follows the new valueForCheck.
                    if (customerCategoryAdapter != null) {
                        customerCategoryAdapter.notifyDataSetChanged();
                    }

                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // Loads the saved status and day. The answer arrives later and updates the switch and the
        // picker position.
        getAutoRemSettings();

        // Assigned before getCustomerList, which shows this bar straight away.
        progressBar = findViewById(R.id.cust_progress_bar_reminder);

        delayAutoCompleteTextView = findViewById(R.id.search_customer_edt_for_reminder);

        // A single typed character is enough to start a server search.
        delayAutoCompleteTextView.setThreshold(1);
        delayAutoCompleteTextView.setAdapter(new SearchAdapter(getApplicationContext()));
        delayAutoCompleteTextView.setLoadingIndicator(
                (ProgressBar) findViewById(R.id.pb_loading_indicator));

        // Picking a suggestion marks the matching rows in the main list, adds the id to the
        // selection, clears the box and refreshes the Set button.
        delayAutoCompleteTextView.setOnItemClickListener((parent, view, position, id) -> {
            CustomerDetails customerDetails = (CustomerDetails) parent.getItemAtPosition(position);
            if (customerDetails != null) {
                setCustomerUidInMainList(customerDetails);
                addIntoStringReminderList(customerDetails);
            }
            delayAutoCompleteTextView.setText("");
            setVisibilityToNextButton();
        });

        listeners();

        // Empties the list and installs the paging listener that loads customers page by page.
        getCustomerList();

        sharedPreferences.getBoolean("showAutoReminderSkin", false);

    }

    /**
     * Keeps a day picker snapping to the marker. On each layout pass it records the marker's
     * horizontal center in mCenterPivot and replaces the picker's scroll listeners with a single
     * snap listener, so repeated layout passes never stack listeners.
     */
    private void methodForSettingItemInCenter(final TextView centerIndicator, final RecyclerView recyclerViewMain, final NumbersAdapter numbersAdapter, final List<NumberResponse> numberList) {
        centerIndicator.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: a marker with left 500 and right 580 gives a pivot of 540.
                int left = centerIndicator.getLeft();
                int right = centerIndicator.getRight();
                int centerPoint = (left + right) / 2;
                recyclerViewMain.setPadding(5, 0, 5, 0);
                mCenterPivot = centerPoint;
                recyclerViewMain.clearOnScrollListeners();
                recyclerViewMain.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();

                        if (mCenterPivot == 0 && llm != null) {
                            int center;
                            if (llm.getOrientation() == RecyclerView.HORIZONTAL) {
                                center = recyclerView.getLeft() + recyclerView.getRight();
                            } else {
                                center = recyclerView.getTop() + recyclerView.getBottom();
                            }

                            mCenterPivot = center;
                        }

                        // Snaps only when movement stops after a drag or a fling. Example: with
                        // pivot 540, a nearest item spanning 500 to 644 has center 572 and offset
                        // 32, so the list scrolls 32 px further and that item's center lands on
                        // the pivot.
                        if (!mAutoSet && newState == RecyclerView.SCROLL_STATE_IDLE) {
                            View centralView = findCenterView(llm);
                            int position = recyclerView.getChildAdapterPosition(centralView);
                            // Adapter positions run far past the 28 days, so the modulo maps them
                            // back to a day index. Position 30 becomes index 2, which is day 3.
                            position %= numberList.size();

                            // Triggers a full rebind, in which the selected index gets an enlarged
                            // label and writes index + 1 into the adapter's selectedDayTv.
                            numbersAdapter.selectPosition(position);

                            int offset;
                            if (llm.getOrientation() == RecyclerView.HORIZONTAL) {
                                offset = (centralView.getLeft() + centralView.getRight()) / 2 - mCenterPivot;
                            } else {
                                offset = (centralView.getTop() + centralView.getBottom()) / 2 - mCenterPivot;
                            }

                            if (llm.getOrientation() == RecyclerView.HORIZONTAL) {
                                recyclerView.smoothScrollBy(offset, 0);
                            } else {
                                recyclerView.smoothScrollBy(0, offset);
                            }

                            mAutoSet = true;
                        }

                        // Any drag or settle clears the gate, so the next idle state snaps again.
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                            mAutoSet = false;
                        }

                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                    }
                });
            }
        });

    }

    /**
     * Returns the visible child whose center is nearest mCenterPivot. The first visible child
     * always becomes the starting best. Later children replace it while their distance does not
     * grow, and the walk stops at the first child that is farther away. Example with pivot 540 and
     * centers 100, 300, 500, 700: the distances are 440, 240, 40, 160, so the walk stops at 700
     * and returns the child centered at 500.
     */
    private View findCenterView(LinearLayoutManager llm) {
        int first = llm.findFirstVisibleItemPosition();

        // walks the visible items until the distance to the pivot starts growing again
        boolean keepSearching = true;

        int minDistance = 0;
        View targetChild = null;
        for (int i = first; i <= llm.findLastVisibleItemPosition() && keepSearching; i++) {
            View child = llm.findViewByPosition(i);
            int center;
            if (llm.getOrientation() == RecyclerView.HORIZONTAL) {
                center = (child.getLeft() + child.getRight()) / 2;
            } else {
                center = (child.getTop() + child.getBottom()) / 2;
            }

            int distance = Math.abs(mCenterPivot - center);
            if (distance > minDistance && i != llm.findFirstVisibleItemPosition()) {
                keepSearching = false;
            } else {
                minDistance = distance;
                targetChild = child;
            }
        }

        return targetChild;
    }

    private void addIntoStringReminderList(CustomerDetails customerDetails) {
        // Ids are trimmed on the way in. An id already present is not added again.
        if (customerDetails != null && stringListForReminder != null) {
            if (customerDetails.getuId() != null && !stringListForReminder.contains(customerDetails.getuId().trim())) {
                stringListForReminder.add(customerDetails.getuId().trim());
            }
        }

        // Rebinds the list so the ticks and the Set button reflect the new selection.
        if (customerListAdapter != null) {
            customerListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Drops the customer's id as getuId returns it. A null or empty selection is left as it is.
     */
    private void removeFromStringReminderList(CustomerDetails customerDetails) {
        if (customerDetails != null) {
            if (stringListForReminder != null && !stringListForReminder.isEmpty()) {
                stringListForReminder.remove(customerDetails.getuId());
            }
        }
    }

    /**
     * Asks the server to reset the reminder settings. On status "200" it empties the selection,
     * reloads the customer list from the start, shows the reset dialog and scrolls the day picker
     * toward position 6. Any other status returns after showApiError with nothing else changed.
     */
    private void resetAutoReminder() {
        final ProgressDialog resetProgress = new ProgressDialog(this);
        resetProgress.setMessage(getResources().getString(R.string.process));
        resetProgress.show();
        JsonObjectRequest customJsonRequest = new JsonObjectRequest(Request.Method.POST, ServiceApi.RESET_AUTOREMINDER, null, response -> {
            resetProgress.dismiss();
            showApiError(response);
            Log.d("reset_auto_reminder", String.valueOf(response));

            try {
                if (response != null) {
                    // getString also returns a numeric statusCode as text, so a 200 sent as a
                    // number still passes this check.
                    if (!("200".equals(response.getString("statusCode")))) {
                        return;
                    }

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.reset_text_settings), Toast.LENGTH_LONG).show();

                    if (stringListForReminder != null) {
                        stringListForReminder.clear();
                    }

                    getCustomerList();

                    dialogForResetReminder();

                    recyclerViewMain.smoothScrollToPosition(6);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                resetProgress.dismiss();
                // The progress dialog is dismissed first, whatever the error; only a 401 gets
                // further handling in showServerError.
                showServerError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Only the stored auth key is given to the header builder, and it is read from
                // preferences each time Volley asks for headers.
                return GetHeaderValue.getHeaderRequest(null, null, null,
                        sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };

        volleySingleton.addToRequestQueue(customJsonRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.auto_reminder_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow takes the same path as the system back button.
        if (id == android.R.id.home) {
            onBackPressOperations();
            return true;
        } else if (id == R.id.reset_auto_reminder) {
            // Only opens the confirmation, then still falls through to the superclass call.
            autoReminderResetDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreenView("AutoReminder");
    }

    @Override
    public void onBackPressed() {
        onBackPressOperations();
    }

    /**
     * On the customer list (child 1), back returns to the settings view and refreshes the category
     * checks. On child 0 it leaves the screen.
     */
    private void onBackPressOperations() {
        if (viewFlipper.getDisplayedChild() == 1) {
            viewFlipper.setDisplayedChild(0);
            if (customerCategoryAdapter != null) {
                customerCategoryAdapter.notifyDataSetChanged();
            }
        } else {
            goBackWithIntent();
        }
    }

    /**
     * Confirmation before a reset. The reset action sits on the negative button with the yes_reset
     * label and the "no" label on the positive one; only the negative button calls
     * resetAutoReminder.
     */
    private void autoReminderResetDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        dialog.setMessage(getString(R.string.caution_string_reset));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.yes_reset), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                resetAutoReminder();
                dialog.dismiss();
            }
        });

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Day picker adapter that reports Integer.MAX_VALUE items so the list appears endless. Every
     * adapter position maps onto numbersList by modulo. The single index held in selectedItem is
     * drawn large and highlighted, and its day is mirrored into selectedDayTv.
     */
    public class NumbersAdapter extends RecyclerView.Adapter<NumbersAdapter.RecyclerViewHolder> {

        public List<NumberResponse> numbersList;
        /**
         * -1 means no day is selected, so no item is highlighted and selectedDayTv is not written.
         */
        public int selectedItem = -1;
        public int pos = 0;
        /**
         * The label this adapter writes the chosen day into. The main picker and the dialog picker
         * each pass their own label.
         */
        public TextView selectedDayTv;

        public class RecyclerViewHolder extends RecyclerView.ViewHolder {

            public CardView cardPicker;
            public TextView numberText;

            public RecyclerViewHolder(View view) {
                super(view);
                cardPicker = view.findViewById(R.id.card_number_picker);
                numberText = view.findViewById(R.id.text_number_picker);
            }
        }

        public NumbersAdapter(List<NumberResponse> numbersList, TextView selectedDayTv) {
            this.numbersList = numbersList;
            this.selectedDayTv = selectedDayTv;
        }

        /**
         * Stores a day index from 0 to 27 and rebinds every visible item.
         */
        public void selectPosition(int position) {
            Log.d("POSITION", String.valueOf(position));
            selectedItem = position;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerViewHolder holder, final int position) {

            Log.d("positionForNumber", "position " + position);

            pos = position;
            int itemPosition = position % numbersList.size();
            holder.numberText.setText(numbersList.get(itemPosition).getNumber());
            holder.numberText.setGravity(Gravity.CENTER);


            try {
                // Index i stands for day i + 1. Comparing the index with today's day colors every
                // day up to and including today red and later days green. Example: on the 5th,
                // indexes 0 to 4 (days 1 to 5) are red and index 5 (day 6) is green. If parsing
                // fails, the color left by the previous bind stays.
                int selectedDay = Integer.parseInt(formattedDate);
                int previousDay = itemPosition;
                if (previousDay < selectedDay) {
                    holder.numberText.setTextColor(getResources().getColor(R.color.red_custom));
                } else {
                    holder.numberText.setTextColor(getResources().getColor(R.color.green_500));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The highlight is chosen per index, so every repeat of the selected day along the
            // endless list is highlighted too, for example positions 2, 30 and 58 for day 3.
            if (itemPosition == selectedItem) {
                if (selectedDayTv != null) {
                    selectedDayTv.setText("" + (itemPosition + 1));
                }
                holder.numberText.setTextSize(26);
                holder.cardPicker.setCardBackgroundColor(getResources().getColor(R.color.logocolor_80));
            } else {
                holder.numberText.setTextSize(16);
                holder.cardPicker.setCardBackgroundColor(getResources().getColor(R.color.white));

            }

            // Writes the same label as the earlier setText, since entry i of numbersList holds i +
            // 1.
            holder.numberText.setText("" + (itemPosition + 1));

        }

        @NonNull
        @Override
        public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.number_picker_layout_item, parent, false);
            return new RecyclerViewHolder(itemView);
        }
    }

    /**
     * Two-row option list. Each bind compares the row index with the activity's valueForCheck, so
     * changing that field and calling notifyDataSetChanged is enough to move the check mark.
     */
    public class CustomerCategoryAdapter extends RecyclerView.Adapter<CustomerCategoryAdapter.ViewHolder> {
        public List<StateObj> categoryList;

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView categoryText;
            public ImageView checkedImage, uncheckedImage;

            public ViewHolder(View view) {
                super(view);

                categoryText = view.findViewById(R.id.selected_cat_tv);
                checkedImage = view.findViewById(R.id.selected_cat_img_checked);
                uncheckedImage = view.findViewById(R.id.selected_cat_img_unchecked);
            }
        }

        public CustomerCategoryAdapter(List<StateObj> categoryList) {
            this.categoryList = categoryList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.list_view_category_item, viewGroup, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            StateObj stateObj = categoryList.get(i);

            String name = stateObj.getName();

            viewHolder.categoryText.setText("" + name);

            if (valueForCheck == i) {
                viewHolder.checkedImage.setVisibility(View.VISIBLE);
                viewHolder.uncheckedImage.setVisibility(View.GONE);
            } else {
                viewHolder.checkedImage.setVisibility(View.GONE);
                viewHolder.uncheckedImage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return categoryList.size();
        }
    }

    /**
     * Result dialog shown after saving the all-customers settings. The text, color and blinking
     * image follow the status that was sent, on or off. OK leaves the screen through
     * goBackWithIntent, carrying toRefreshReminders; cancel only closes the dialog.
     */
    private void dialogForAutoReminder(boolean isReminderStatusOn) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(AutoReminderActivity.this);
        View mView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.auto_reminder_set_layout, null);

        mBuilder.setView(mView);

        TextView autoReminderStatus = mView.findViewById(R.id.auto_reminder_status_tv);
        TextView autoReminderStatusMain = mView.findViewById(R.id.auto_reminder_status_main_tv);
        TextView smsReceiveTv = mView.findViewById(R.id.sms_receive_tv);
        Button okButton = mView.findViewById(R.id.auto_remin_ok_btn);
        Button noButton = mView.findViewById(R.id.cancel_btn_dialog);
        ImageView statusOff = mView.findViewById(R.id.status_off_auto_rem_img);
        ImageView statusOn = mView.findViewById(R.id.status_on_auto_rem_img);

        statusOn.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink));
        statusOff.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink));

        if (isReminderStatusOn) {
            statusOn.setVisibility(View.VISIBLE);
            statusOff.setVisibility(View.GONE);
            smsReceiveTv.setVisibility(View.VISIBLE);
            autoReminderStatus.setText("" + getResources().getString(R.string.toast_text1_auto_rem));
            autoReminderStatusMain.setText("" + getResources().getString(R.string.on_text));
            autoReminderStatusMain.setTextColor(getResources().getColor(R.color.green_500));
        } else {
            statusOn.setVisibility(View.GONE);
            statusOff.setVisibility(View.VISIBLE);
            smsReceiveTv.setVisibility(View.GONE);
            autoReminderStatus.setText("" + getResources().getString(R.string.auto_rem_text3));
            autoReminderStatusMain.setText("" + getResources().getString(R.string.off_text));
            autoReminderStatusMain.setTextColor(getResources().getColor(R.color.red_custom));
        }

        final AlertDialog dialog = mBuilder.create();

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackWithIntent();
                overridePendingTransition(R.anim.out_left, R.anim.out_right);
            }
        });

        dialog.show();
        dialog.setCancelable(true);
    }

    /**
     * Shown after a successful reset, with a looping tick animation. OK leaves the screen and
     * cancel only closes the dialog.
     */
    private void dialogForResetReminder() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(AutoReminderActivity.this);
        View mView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.auto_reminder_reset_layout, null);

        mBuilder.setView(mView);

        ImageView resetAnimationView = mView.findViewById(R.id.reset_status_on_auto_rem_img);
        Button okButton = mView.findViewById(R.id.reset_auto_remin_ok_btn);
        Button noButton = mView.findViewById(R.id.reset_cancel_btn_dialog);

        final AlertDialog dialog = mBuilder.create();

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackWithIntent();
                overridePendingTransition(R.anim.out_left, R.anim.out_right);
            }
        });


        methodAnimation(resetAnimationView);

        dialog.show();
        dialog.setCancelable(true);
    }

    /**
     * Loads the saved settings behind a progress dialog that cannot be cancelled. On status "200"
     * it sets the switch from data.status and scrolls the main picker to data.day + 1, or to today
     * + 2 when the day is null. Other statuses and parse failures stop without touching the views.
     */
    private void getAutoRemSettings() {
        final ProgressDialog progressDialog = new ProgressDialog(AutoReminderActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.just_a_min_text_pb));
        progressDialog.show();
        JsonObjectRequest autoReminderStatus = new JsonObjectRequest(Request.Method.GET, ServiceApi.GET_AUTO_REMINDER, null,
                response -> {
                    // On success the dialog is dismissed only while the activity is not finishing;
                    // the error path dismisses it in every case.
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                    }
                    Log.d("autoReminderResponse", String.valueOf(response));

                    showApiError(response);
                    JSONObject dataObj = null;
                    try {
                        if (!(("200").equalsIgnoreCase(response.getString("statusCode")))) {
                            return;
                        }

                        dataObj = response.getJSONObject("data");

                        boolean status = dataObj.getBoolean("status");
                        autoReminderSwitch.setChecked(status);

                        if (!dataObj.isNull("day")) {
                            int day = dataObj.getInt("day");
                            // This only brings that adapter position into view; it does not call
                            // selectPosition itself.
                            recyclerViewMain.smoothScrollToPosition((day + 1));
                        } else {
                            try {
                                // Falls back to today when the server has no day. A formattedDate
                                // that does not parse skips the scroll.
                                recyclerViewMain.smoothScrollToPosition((Integer.parseInt(formattedDate) + 2));
                            } catch (Exception e) {
                                //didn't get current date string
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }, error -> {
            progressDialog.dismiss();
            showServerError(error);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null, null,
                        sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };

        volleySingleton.addToRequestQueue(autoReminderStatus);
    }

    /**
     * Plays the raw tick GIF on the image in a loop. If the GIF cannot be opened or decoded, the
     * image is left unchanged.
     */
    private void methodAnimation(ImageView imageView) {
        try {
            GifAnimationDrawable gifAnimationDrawable = new GifAnimationDrawable(getResources().openRawResource(R.raw.tick_gif));
            gifAnimationDrawable.setOneShot(false);
            gifAnimationDrawable.start();
            imageView.setImageDrawable(gifAnimationDrawable);
            gifAnimationDrawable.setVisible(true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLayoutForSettingAutoReminder(int newVal) {
        cardView.setVisibility(newVal);
    }

    /**
     * Wires the search box, the switch row and the cancel row. onCreate calls it once, after
     * layoutSettings has looked up the views.
     */
    private void listeners() {

        delayAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // keyword only records the latest text; the search itself runs through the
                // adapter's filter.
                keyword = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The whole row toggles the switch, because the switch itself is made unclickable below.
        reminderSwitchLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoReminderSwitch.isChecked()) {
                    autoReminderSwitch.setChecked(false);
                } else {
                    autoReminderSwitch.setChecked(true);
                }
            }
        });

        autoReminderSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                autoReminderSwitch.setChecked(autoReminderSwitch.isChecked());
                Log.d("onClickSwitchReminder", autoReminderSwitch.isChecked() + "");

            }
        });

        // Must come after setOnClickListener, which makes the view clickable again. With the two
        // calls reversed, the switch would take taps directly.
        autoReminderSwitch.setClickable(false);

        // Returns to the settings view without leaving the screen.
        relativeCancelLayout.setOnClickListener((view) -> {
            viewFlipper.setDisplayedChild(0);
            if (customerCategoryAdapter != null) {
                customerCategoryAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Per-customer dialog with its own day picker, wired to the same snap logic through
     * methodForSettingItemInCenter, which also moves mCenterPivot to this picker's marker. The
     * chosen day is read from selectedDayTextView, which only the dialog's adapter writes.
     */
    private void dialogForAutoReminder() {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setCancelable(true);
        View mView = LayoutInflater.from(this).inflate(R.layout.auto_reminder_dialog_layout, null);

        Switch switchCustomer = mView.findViewById(R.id.switch_reminder_customer);
        RecyclerView numberPickerRecycler = mView.findViewById(R.id.day_picker_recycler);
        TextView centerIndicatior = mView.findViewById(R.id.centerIndicator);
        TextView selectedCustomerCount = mView.findViewById(R.id.selected_customer_count_dialog_tv);
        TextView selectedDayTextView = mView.findViewById(R.id.selected_day_dialog_tv);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        numberPickerRecycler.setLayoutManager(linearLayoutManager);

        if (numberStringList != null) {
            numberStringList.clear();
        }

        // Number of ids in stringListForReminder, shown as text.
        selectedCustomerCount.setText("" + getSelectedCustomerIdCount());

        numberStringList = new ArrayList<>();


        NumberResponse numberResponse;

        for (int i = 1; i <= 28; i++) {
            numberResponse = new NumberResponse(false, "" + i);
            numberStringList.add(numberResponse);
        }

        NumbersAdapter numbersAdapter = new NumbersAdapter(numberStringList, selectedDayTextView);
        numberPickerRecycler.setAdapter(numbersAdapter);


        methodForSettingItemInCenter(centerIndicatior, numberPickerRecycler, numbersAdapter, numberStringList);

        numberPickerRecycler.scrollToPosition(2);

        // The listeners here are null; the real handlers are attached in onShow. That way a Set
        // click with no day shows a toast and keeps the dialog open, instead of the dismiss that
        // AlertDialog applies after a button click.
        mBuilder.setPositiveButton(
                getResources().getString(R.string.set),
                null);

        mBuilder.setNegativeButton(
                getResources().getString(R.string.cancel1),
                null);

        mBuilder.setView(mView);

        final AlertDialog dialog = mBuilder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialogInterface) {

                Button positiveButton = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Stays empty until a snap has selected a day in the dialog picker.
                        String selectedDayNumber = selectedDayTextView.getText().toString();

                        if (!(selectedDayNumber.isEmpty())) {
                            // The dialog is passed along so it is closed only once the server
                            // answers.
                            setAutoReminderForCustomers(selectedDayNumber, dialog, switchCustomer);
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_a_day_first_toast_text), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                Button negativeButton = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogInterface.dismiss();
                    }
                });
            }
        });

        dialog.show();

    }

    /**
     * Shakes the given group as feedback; the Save handler uses it when no day has been chosen.
     */
    private void startAnimationToView(ViewGroup viewGroup) {
        viewGroup.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.wobble_shake));
    }

    /**
     * English ordinal suffix. 1 gives "st", 2 "nd" and 3 "rd"; 11 to 13 give "th" because the
     * teens test runs before the last-digit tests; 21, 22 and 23 give "st", "nd" and "rd" again.
     */
    private String getDaySuffix(int dayNumber) {
        String suffix = "th";

        if (dayNumber >= 11 && dayNumber <= 13) {
            suffix = "th";
        } else if (dayNumber % 10 == 1) {
            suffix = "st";
        } else if (dayNumber % 10 == 2) {
            suffix = "nd";
        } else if (dayNumber % 10 == 3) {
            suffix = "rd";
        }
        return suffix;
    }

    /**
     * Formats only the day of the month, as two digits in an English locale, into formattedDate.
     */
    private void getTodayDate() {
        Date currentTime = Calendar.getInstance().getTime();
        Log.d("Current_time", "" + currentTime);

        SimpleDateFormat formatter = new SimpleDateFormat("dd", Locale.ENGLISH);
        formattedDate = formatter.format(currentTime);
        Log.d("Current_time", "" + formattedDate);
    }

    /**
     * Restarts the paged customer list. It empties the rows, shows the progress bar in place of
     * the list and installs a new infinite-scroll listener whose loadMore fetches pages through
     * showCustomerList. The list reappears when a page answers.
     */
    private void getCustomerList() {
        if (customerList != null) {
            customerList.clear();
        }

        if (customerListAdapter != null) {
            customerListAdapter.notifyDataSetChanged();
        }

        progressBar.setVisibility(View.VISIBLE);
        reminderCustomerListLinear.setVisibility(View.GONE);

        listView.setOnScrollListener(getNewOnScrollListener());
    }

    private AbsListView.OnScrollListener getNewOnScrollListener() {
        // Each loadMore page number goes straight to showCustomerList, which turns page 0 into 1.
        return new WinggzInfiniteScrollListener(10) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                showCustomerList(page);
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // first item of the list is visible with its top at the top of the list
                if (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0) != null
                        && listView.getChildAt(0).getTop() == 0) {
                }
            }
        };
    }

    /**
     * Enables the Set button with the blue background when at least one customer is picked, and
     * disables it with the grey one otherwise. A null selection list leaves the button as it is.
     */
    private void setVisibilityToNextButton(){
        if(stringListForReminder != null){
            if(!(stringListForReminder.isEmpty())){
                setButtonRelative.setBackground(getResources().getDrawable(R.drawable.button_back_blue_4dp));
                setButtonRelative.setEnabled(true);
            }else{
                setButtonRelative.setBackground(getResources().getDrawable(R.drawable.button_grey_disabled_4dp));
                setButtonRelative.setEnabled(false);
            }
        }
    }

    /**
     * Fetches one page of 20 customers with their reminder status and day, appends them to
     * customerList and ticks those whose unique_id is already in stringListForReminder. Example:
     * pageNo 0 and pageNo 1 both request page 1.
     */
    private void showCustomerList(int pageNo) {
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.GET_AUTO_REMINDER_FOR_CUSTOMERS);
        customUrlBuilder.addParameter("pageNo", Integer.toString(pageNo != 0 ? pageNo: 1));
        customUrlBuilder.addParameter("sizeLimit", Integer.toString(20));
        JsonObjectRequest getCustomerListforReminder = new JsonObjectRequest(Request.Method.GET, customUrlBuilder.getUrlWithParams(), null,
                response -> {
                    showApiError(response);

                    Log.d("customerRemListRespons", String.valueOf(response));

                    JSONObject customerObj = null;

                    JSONArray customerArray = null;

                    try {

                        // Showing the list first means a response with null data still hides the
                        // progress bar.
                        reminderCustomerListLinear.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);

                        if (!(response.isNull("data"))) {
                            customerArray = response.getJSONArray("data");

                            if (customerArray != null) {
                                for (int i = 0; i < customerArray.length(); i++) {
                                    if (!(customerArray.isNull(i))) {

                                        customerObj = customerArray.getJSONObject(i);

                                        CustomerDetails customerDetails = new CustomerDetails();
                                        customerDetails.setCustomerName(customerObj.getString("name"));
                                        customerDetails.setCustomerMobile(customerObj.getString("mobile_no"));
                                        customerDetails.setuId(customerObj.getString("unique_id"));
                                        customerDetails.setStatus(customerObj.getBoolean("status"));

                                        // A null day skips setDay; a row prints a day line only
                                        // when getDay is not 0.
                                        if (!(customerObj.isNull("day"))) {
                                            int day = customerObj.getInt("day");
                                            customerDetails.setDay(day);
                                        }

                                        if (stringListForReminder != null) {

                                            // Keeps the ticks for ids picked earlier across new
                                            // pages and reloads.
                                            boolean isContained = stringListForReminder.contains(customerObj.getString("unique_id"));

                                            if (isContained) {
                                                customerDetails.setCustomerSelected(true);
                                            } else {
                                                customerDetails.setCustomerSelected(false);
                                            }
                                        }

                                        if (customerList != null)
                                            customerList.add(customerDetails);
                                    }
                                }
                            }

                            if (customerListAdapter != null) {
                                customerListAdapter.notifyDataSetChanged();
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }, error -> {
            // On failure the list is shown in place of the spinner; nothing here retries the page.
            progressBar.setVisibility(View.GONE);
            reminderCustomerListLinear.setVisibility(View.VISIBLE);

            showServerError(error);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null, null,
                        sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };

        volleySingleton.addToRequestQueue(getCustomerListforReminder);

    }

    /**
     * Adapter over the same customerList instance. Row taps are handled by the listView item
     * listener set in layoutSettings.
     */
    public class CustomerListAdapter extends BaseAdapter {
        public List<CustomerDetails> customerDetailsList;

        public CustomerListAdapter(List<CustomerDetails> customerList) {

            this.customerDetailsList = customerList;
        }

        @Override
        public int getCount() {
            return customerDetailsList.size();
        }

        @Override
        public Object getItem(int position) {
            return customerDetailsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return customerDetailsList.indexOf(customerDetailsList.get(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled, so every view below is set on each bind, including the background
            // and the tick.
            if (convertView == null) {

                convertView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.customer_list_item_layout, parent, false);
            }

            CustomerDetails customerDetails = customerDetailsList.get(position);
            RelativeLayout relativeLayout = convertView.findViewById(R.id.relative_selected_reminder_customer);
            TextView customerName = convertView.findViewById(R.id.text_name_tv_list);
            TextView customerMobile = convertView.findViewById(R.id.text_mobile_tv_list);
            TextView customerReminderStatus = convertView.findViewById(R.id.status_reminder_tv);
            TextView customerReminderDay = convertView.findViewById(R.id.text_day_reminder_tv);
            ImageView tickMarkImg = convertView.findViewById(R.id.tick_mark_img);

            if (customerDetails != null) {

                String customerNameStr = customerDetails.getCustomerName();
                String customerMobileStr = customerDetails.getCustomerMobile();
                int day = customerDetails.getDay();

                if (customerDetails.isStatus()) {
                    customerReminderStatus.setText(getResources().getString(R.string.on_text));
                } else {
                    customerReminderStatus.setText(getResources().getString(R.string.off_text));
                }

                if (StringHelper.validateWithStringNull(customerNameStr)) {
                    customerName.setText("" + customerNameStr);
                } else {
                    customerName.setText("");
                }
                if (StringHelper.validateWithStringNull(customerMobileStr)) {
                    customerMobile.setText("" + customerMobileStr);
                } else {
                    customerMobile.setText("");
                }

                // Example: day 2 prints "Day: 2nd of every month", and day 0 clears the line.
                if (day != 0) {
                    customerReminderDay.setText("Day: " + day + getDaySuffix(day) + " of every month");
                } else {
                    customerReminderDay.setText("");
                }

                if (customerDetails.isCustomerSelected()) {
                    tickMarkImg.setVisibility(View.VISIBLE);
                    relativeLayout.setBackgroundColor(getResources().getColor(R.color.black_05));
                } else {
                    relativeLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    tickMarkImg.setVisibility(View.GONE);
                }

            }

            // Each row bind refreshes the Set button, so any notifyDataSetChanged on this adapter
            // also updates it.
            setVisibilityToNextButton();

            return convertView;
        }
    }

    /**
     * Ticks every row whose id equals the picked one, ignoring case. An id that fails
     * StringHelper's check marks nothing, but the list is still rebound.
     */
    private void setCustomerUidInMainList(CustomerDetails customerDetails1) {
        String customerKhataId = customerDetails1.getuId();

        if (StringHelper.validateWithStringNull(customerKhataId)) {
            if (customerList != null) {
                for (CustomerDetails customerDetails2 : customerList) {
                    if (customerKhataId.equalsIgnoreCase(customerDetails2.getuId())) {
                        customerDetails2.setCustomerSelected(true);
                    }
                }
            }
        }

        if (customerListAdapter != null) {
            customerListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Suggestion adapter for the search box. Its filter sends the typed text to the customer
     * search API and publishes the parsed customers as resultList.
     */
    public class SearchAdapter extends BaseAdapter implements Filterable {

        public List<CustomerDetails> resultList = new ArrayList<>();

        public Context mContext;

        public SearchAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return resultList.size();
        }

        @Override
        public CustomerDetails getItem(int position) {
            return resultList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.layout_for_search, parent, false);
            }

            // lookup the views for data population
            TextView txtName = convertView.findViewById(R.id.text_name_tv);

            TextView txtMobile = convertView.findViewById(R.id.text_mobile_tv);

            CustomerDetails customerDetails = getItem(position);

            if (customerDetails != null) {
                if (StringHelper.validateWithStringNull(customerDetails.getCustomerName())) {
                    txtName.setText(customerDetails.getCustomerName());
                }
                if (StringHelper.validateWithStringNull(customerDetails.getCustomerMobile())) {
                    txtMobile.setText(customerDetails.getCustomerMobile());
                }
            }

            return convertView;
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {
                        List<CustomerDetails> customerDetails = autoCompleteApiCall(constraint.toString());

                        // Assign the data to the FilterResults
                        filterResults.values = customerDetails;
                        filterResults.count = customerDetails.size();

                    }
                    return filterResults;
                }

                // Posts a name search with limit 10 and blocks this worker thread on the latch. It
                // waits until the Volley callback, which runs on another thread, has filled
                // customerList or failed, or until 30 seconds pass. Whatever has been collected by
                // then is returned, so a timeout can give an empty list.
                private List<CustomerDetails> autoCompleteApiCall(String mobileNo) {

                    final List<CustomerDetails> customerList = new ArrayList<>();
                    // performFiltering returns customerList, so the worker thread waits for the answer.
                    final CountDownLatch answered = new CountDownLatch(1);

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("query_type", 0);
                        jsonObject.put("limit", 10);
                        jsonObject.put("name", mobileNo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    JsonObjectRequest jsondatepost = new JsonObjectRequest(Request.Method.POST, ServiceApi.GET_CUSTOMER_API, jsonObject,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.d("RESPONSE", String.valueOf(response));
                                    showApiError(response);
                                    try {

                                        if (response.length() != 0) {
                                            if (!(response.isNull("data"))) {
                                                JSONArray dataJSONArray = response.getJSONArray("data");

                                                JSONObject customerObj = null;
                                                if (dataJSONArray != null) {
                                                    for (int i = 0; i < dataJSONArray.length(); i++) {
                                                        if (!(dataJSONArray.isNull(i))) {

                                                            customerObj = dataJSONArray.getJSONObject(i);

                                                            CustomerDetails customerDetails = new CustomerDetails();
                                                            customerDetails.setCustomerName(customerObj.getString("name"));
                                                            customerDetails.setCustomerMobile(customerObj.getString("mobile_no"));
                                                            customerDetails.setuId(customerObj.getString("unique_id"));
                                                            customerDetails.setStatus(customerObj.getBoolean("status"));

                                                            if (!(customerObj.isNull("day"))) {
                                                                int day = customerObj.getInt("day");
                                                                customerDetails.setDay(day);
                                                            }

                                                            customerList.add(customerDetails);
                                                        }
                                                    }
                                                }

                                            }

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Counted down after parsing, also after a parse exception, so
                                    // the waiting thread resumes as soon as the response has been
                                    // handled.
                                    answered.countDown();
                                }


                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showServerError(error);
                            // Counted down on errors too, so a failed request releases the filter
                            // without waiting the full 30 seconds.
                            answered.countDown();
                        }
                    }) {

                        @Override
                        public Map<String, String> getHeaders() {

                            return GetHeaderValue.getHeaderRequest(null, null, null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
                        }
                    };
                    volleySingleton.addToRequestQueue(jsondatepost);
                    try {
                        answered.await(30, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    return customerList;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // With no hits, resultList keeps its old rows and the adapter is only
                    // invalidated.
                    if (results != null && results.count > 0) {
                        resultList = (List<CustomerDetails>) results.values;
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }

    }

    /**
     * Leaves the screen. When opened from a notification it goes home through NavigationHelper.
     * Otherwise it finishes with result -1 (RESULT_OK) and REFRESH_CONTENT set to
     * toRefreshReminders.
     */
    private void goBackWithIntent() {

        if (getIntent().getBooleanExtra("fromNotification", false)) {
            NavigationHelper.gotoHomeActivityFromNotificationAndHomeScreenShortcut(getApplicationContext());
        } else {
            Intent intent = new Intent();
            intent.putExtra(KhataConstants.REFRESH_CONTENT, toRefreshReminders);
            setResult(-1, intent);
            finish();
        }
        overridePendingTransition(R.anim.out_left, R.anim.out_right);

    }

    /**
     * Stores showAutoReminderSkin as true before showing the full-screen hint overlay, so the flag
     * is set even if the overlay is dismissed at once.
     */
    private void showHintSkinForSelectedCustomerReminder() {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("showAutoReminderSkin", true);
        editor.apply();

        TutoShowcase tutoShowcase = TutoShowcase.from(this);

        tutoShowcase.setListener(new TutoShowcase.Listener() {
            @Override
            public void onDismissed() {
            }
        });

        tutoShowcase.setContentView(R.layout.skin_auto_reminder_layout);

        tutoShowcase.setFitsSystemWindows(false);
        tutoShowcase.setBackgroundColor(getResources().getColor(R.color.black_54));

        tutoShowcase.show();
    }

    /**
     * Looks up the views, fills the two category rows and attaches the click handlers for Set,
     * Save and the list rows.
     */
    private void layoutSettings() {

        reminderCustomerListLinear = findViewById(R.id.linear_cust_list_reminder);

        reminderSwitchLinear = findViewById(R.id.reminder_switch_linear_lyt);

        cardView = findViewById(R.id.card_reminder_btn_layout);

        categoryRecycler = findViewById(R.id.customer_category_for_reminder_list_view);

        // Row 0 is all customers and row 1 choose customers; the category click handler in
        // onCreate depends on this order.
        StateObj stateObj1 = new StateObj();
        stateObj1.setName(getResources().getString(R.string.all_customers_list_item_txt));
        StateObj stateObj2 = new StateObj();
        stateObj2.setName(getResources().getString(R.string.choose_customers_list_item_txt));

        stateObjList.add(stateObj1);
        stateObjList.add(stateObj2);

        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(getApplicationContext());
        customerCategoryAdapter = new CustomerCategoryAdapter(stateObjList);

        categoryRecycler.setAdapter(customerCategoryAdapter);
        categoryRecycler.setLayoutManager(categoryLayoutManager);

        relativeCancelLayout = findViewById(R.id.relative_cancel_btn);

        recyclerViewMain = findViewById(R.id.day_picker_recycler_view);

        ViewStub viewStub = findViewById(R.id.view_stub_customer_auto_reminder_list);
        setButtonRelative = findViewById(R.id.next_step_btn_reminder);
        listView = findViewById(R.id.list_view_customer_list);
        // The stub stands in whenever the list adapter has no rows.
        listView.setEmptyView(viewStub);
        viewFlipper = findViewById(R.id.auto_reminder_view_flipper);
        autoReminderSwitch = findViewById(R.id.auto_reminder_switch);

        setButtonRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogForAutoReminder();
            }
        });

        Button saveAutoReminderSettings = findViewById(R.id.save_auto_rem_settings);

        // saveSettingsListner is set by a field initializer, so it already exists when onCreate
        // calls this method.
        saveAutoReminderSettings.setOnClickListener(saveSettingsListner);

        // Toggles the tapped row and keeps stringListForReminder in step with the row's selected
        // flag, then refreshes the rows and the Set button.
        listView.setOnItemClickListener((parent, view, position, id) -> {
                CustomerDetails customerDetails = customerList.get(position);
            if (customerDetails.isCustomerSelected()) {
                //unselect
                customerList.get(position).setCustomerSelected(false);
                removeFromStringReminderList(customerDetails);
            } else {
                //select
                customerList.get(position).setCustomerSelected(true);
                addIntoStringReminderList(customerDetails);
            }

            if (customerListAdapter != null) {
                customerListAdapter.notifyDataSetChanged();
            }

            setVisibilityToNextButton();

        });

    }

    /**
     * Saves the all-customers settings using the switch state and the day shown in selectedDayTv.
     * With no day chosen it only shakes the settings card. When set, the text is one of 1 to 28,
     * since only NumbersAdapter writes it.
     */
    public View.OnClickListener saveSettingsListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String strSelectedDay = selectedDayTv.getText().toString();

            if (!strSelectedDay.isEmpty()) {
                setAutoReminderForAllCustomers(autoReminderSwitch.isChecked(), Integer.parseInt(strSelectedDay));
            }else{
                startAnimationToView(cardView);
            }
        }
    };

    /**
     * Posts date, the day as a string, together with status. On "200" it sets toRefreshReminders,
     * reloads the list and shows the on/off result dialog for the status that was sent. Other
     * statuses stop after showApiError.
     */
    private void setAutoReminderForAllCustomers(boolean status, int day) {
        final ProgressDialog proDialog = new ProgressDialog(AutoReminderActivity.this);
        proDialog.setMessage(getResources().getString(R.string.process));
        proDialog.show();
        //building json object
        JSONObject json = new JSONObject();

        try {
            json.put("date", day + "");
            json.put("status", status);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsondatepost = new JsonObjectRequest(Request.Method.POST, ServiceApi.SET_AUTO_REMINDER_SETTINGS, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                proDialog.dismiss();

                showApiError(response);

                Log.d("reponse_AutoRem", "autoResimnderResp" + String.valueOf(response));

                try {
                    if (!(("200").equalsIgnoreCase(response.getString("statusCode")))) {
                        return;
                    }

                    toRefreshReminders = true;

                    getCustomerList();

                    dialogForAutoReminder(status);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                proDialog.dismiss();
                showServerError(error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {

                return GetHeaderValue.getHeaderRequest(null, null, null,
                        sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(jsondatepost);
    }

    /**
     * Posts date, the dialog's switch state and the picked ids joined by getSelectedCustomerId.
     * Any response, whatever its statusCode, closes both dialogs, clears the selection, logs an
     * event through FirebaseEvent and reloads the list.
     */
    private void setAutoReminderForCustomers(String dayStr, final AlertDialog dialog, Switch switchCustomer) {
        final ProgressDialog progressDialog = new ProgressDialog(AutoReminderActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.process));
        progressDialog.show();
        //building json object
        JSONObject json = new JSONObject();

        try {
            json.put("date", dayStr);
            json.put("status", switchCustomer.isChecked());
            json.put("customerUid", "" + getSelectedCustomerId());
            Log.d("getSelectedCustomerId", "json " + json);

        } catch (Exception e) {
            e.printStackTrace();
        }


        JsonObjectRequest jsondatepost = new JsonObjectRequest(Request.Method.POST, ServiceApi.SET_AUTO_REMINDER_FOR_CUSTOMERS, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                progressDialog.dismiss();

                dialog.dismiss();

                showApiError(response);

                Log.d("REMINDER_FOR_CUSTOMER", "" + String.valueOf(response));

                toRefreshReminders = true;

                if (stringListForReminder != null) {
                    stringListForReminder.clear();
                }

                FirebaseEvent.setFirebaseEvent("ViewType", "layout", "SET_AUTO_REMINDER_FOR_SELECTED", getApplicationContext());

                getCustomerList();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                showServerError(error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {

                return GetHeaderValue.getHeaderRequest(null, null, null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(jsondatepost);
    }

    /**
     * Joins the picked ids by removing the brackets from List.toString. Example: ids A1 and B2
     * print as "[A1, B2]" and become "A1, B2". An empty or null list gives "".
     */
    private String getSelectedCustomerId() {

        String stringListReminderStr = "";

        if (stringListForReminder != null) {
            if (!stringListForReminder.isEmpty()) {
                stringListReminderStr = stringListForReminder.toString().trim();

                if (!(stringListReminderStr.isEmpty())) {
                    if (stringListReminderStr.contains("[")) {
                        stringListReminderStr = stringListReminderStr.replace("[", "");
                    }

                    if (stringListReminderStr.contains("]")) {
                        stringListReminderStr = stringListReminderStr.replace("]", "");
                    }
                }
            }
        }


        return stringListReminderStr;
    }

    /**
     * Size of the selection as text, or "" when the list is null.
     */
    private String getSelectedCustomerIdCount() {

        String stringListReminderCount = "";

        if (stringListForReminder != null) {
            stringListReminderCount = stringListForReminder.size() + "";
        }

        return stringListReminderCount;
    }

    /**
     * Only an error that carries a network response with HTTP 401 goes to the shared
     * authentication handler. Other errors, including those without a network response, get no
     * further handling here.
     */
    private void showServerError(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response != null && response.statusCode == 401) {
            ServerAuthenticationErrorHandle.getError401.get401Error(AutoReminderActivity.this);
        }
    }

    /**
     * Click and long-click callbacks keyed by item position.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }
}
