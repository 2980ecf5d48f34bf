/*
 * Shows a paged, server-backed list of customers with sorting, relation-state and date-range
 * filters, a name search and a downloadable report. Loading is driven by refreshList, which
 * installs a fresh infinite-scroll listener. Its loadMore callback calls getCustomerList with the
 * current listType, relationState and date fields. The JSON reply is parsed by getAllTxn into
 * customerDetailsList and handed to the list adapter by setValueInAdapter. Each filter or sort
 * action clears the rows, changes one of those shared fields and calls refreshList, so the next
 * fetch picks up the new values. Search results live in a separate list and ListView fed by
 * searchCustomerByName from the text watcher, and screens opened from here report back through
 * onActivityResult to patch, drop or reload rows.
 */
package daldatix.khataforbusiness.acticvity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.adapter.CustomAdaptorForSearchByName;
import daldatix.khataforbusiness.adapter.CustomerListAdaptor;
import daldatix.khataforbusiness.adapter.TransactionsAdaptor;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.BackgroundUtils;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.DownloadTransactionPdfOrExcelAsync;
import daldatix.khataforbusiness.custom.PermissionUtils;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.custom.WinggzInfiniteScrollListener;
import daldatix.khataforbusiness.response.CustomerDetails;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.GetHTTP200ERROR;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds all screen state in public fields that the listeners and network callbacks read when they
 * run, so a field changed by a menu action is seen by the next page request.
 */
public class CustomerListActivity extends CustomAppActivity {
    public RelativeLayout mySwipeRefreshLayout;
    public ListView listView, listViewSearch;
    /**
     * listType is sent as the "order" parameter: 1 recent to old, 2 old to recent, 3 Z to A, 4 A
     * to Z, and 5 and 6 the two serial orders picked from the sort menu. relationState is sent as
     * "relation_state": 1 active, 3 deactivated, 4 closed, as set by the menu handlers below.
     */
    public int listType = 1, relationState = 1;
    /**
     * Page size sent with every list request and also given to the infinite-scroll listener.
     */
    public int sizeLimit = 20;
    public CustomerListAdaptor customerListAdapter;
    public VolleySingleton volleySingleton;
    /**
     * Date range actually sent with list requests, both in dd-MM-yyyy form; it is used only when
     * both are non-null.
     */
    public String end_Date, staDate;
    /**
     * Rows of the main list, filled by getAllTxn and edited in place by onActivityResult before
     * notifyDataSetChanged is called.
     */
    public List<CustomerDetails> customerDetailsList;
    public EditText searchEdit;
    public ImageView crossImg, sortImg;
    public Activity activity;
    public SharedPreferences sharedPreferences;
    public RelativeLayout rel_search;
    public ProgressBar progressBar, progress_central;
    /**
     * Results of the latest name search, kept apart from the main rows so searching never disturbs
     * paging.
     */
    public List<CustomerDetails> customerDetailsesForName;
    public CustomAdaptorForSearchByName customAdaptorForSearchByName;
    public LinearLayout addNewCustomerLinear;
    public TextView addNewC, noStat, cf;
    public View emptyView;
    public Toolbar toolbar;
    public TextView toolbarText;
    /**
     * date is the moment the date dialog was opened and is the upper bound for both chosen dates;
     * dd1 and dd2 hold the parsed start and end.
     */
    public Date date, dd1, dd2;
    public TextView tvDisplayDate;
    public TextView endTv;
    public SimpleDateFormat dateFormatter;
    /**
     * Date range as last confirmed in the dialog; checkFilterValue reads these to decide whether
     * the empty view should offer clearing filters.
     */
    public String sDa;
    public String eDa;
    public DatePickerDialog toDatePickerDialog1, toDatePickerDialog2;

    public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes straight into customerDetailsList, and it is passed on so
            // onActivityResult can patch or remove the same row later.
            String uId = customerDetailsList.get(position).getuId();
            if (StringHelper.validateWithStringNull(uId)) {
                gotoCustomerDetails(uId, position);
            }
        }
    };

    public AdapterView.OnItemClickListener onSearchItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Guards the lookup against a missing or empty result list before indexing by the
            // tapped position.
            if (customerDetailsesForName != null && customerDetailsesForName.size() >= position && customerDetailsesForName.size() > 0) {
                String uId = customerDetailsesForName.get(position).getuId();
                if (StringHelper.validateWithStringNull(uId)) {
                    Intent i = new Intent(activity, CustomerDetailsActivity.class);
                    i.putExtra("UiD", uId);
                    // Request code 88 makes onActivityResult reload the whole main list when the
                    // details screen returns, since a searched customer has no known row position
                    // in the main list.
                    startActivityForResult(i, 88);
                }
            }
        }
    };

    public View.OnClickListener moreOptionsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the text fires the text watcher's empty branch, which hides the search
            // results before the filter menu is shown.
            searchEdit.setText(null);
            openPopupForCustomerType(v);
        }
    };

    /**
     * Builds the more-options menu, where each item maps to one filter or report action; the
     * handler returns true for every item so the click counts as handled.
     */
    private void openPopupForCustomerType(View v) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(activity, R.style.MyPopupMenu);
        PopupMenu popup = new PopupMenu(ctw, v);
        popup.inflate(R.menu.item_text_customer_list);
        // The check mark mirrors the stored preference, which defaults to true, and is re-read
        // each time the menu opens.
        popup.getMenu().findItem(R.id.open_report_when_download).setChecked(sharedPreferences.getBoolean("openDownloadedReport", true));
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.select_date_menu_item:
                    alertForSelectingDate();
                    break;
                case R.id.de_active_item:
                    setDeActiveCustomerList();
                    break;
                case R.id.active_cust_item:
                    setActiveCustomerInList();
                    break;
                case R.id.menu_text:
                    setClosedCustomerList();
                    break;
                case R.id.clear_all_filters_item:
                    clearAllFilter();
                    break;
                case R.id.down_load_transaction:
                    withoutDateReport();
                    break;
                // Flips the stored flag; generatingReports reads it to decide whether to open a
                // viewer for the report link.
                case R.id.open_report_when_download:
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    boolean isEnable = sharedPreferences.getBoolean("openDownloadedReport", true);
                    if (isEnable) editor.putBoolean("openDownloadedReport", false);
                    else editor.putBoolean("openDownloadedReport", true);
                    editor.apply();
                    break;
            }
            return true;
        });
        popup.show();
    }

    private void alertForSelectingDate() {
        // Lets the user pick a start and an end date; on confirm, paging restarts with that range.
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        LayoutInflater inflater = getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.dialog_filters_new_layout, null);
        dialog.setView(dialogLayout);
        tvDisplayDate = dialogLayout.findViewById(R.id.tvDisplayDate);
        endTv = dialogLayout.findViewById(R.id.endTv);
        TextView done = dialogLayout.findViewById(R.id.done);
        TextView cancelDialog = dialogLayout.findViewById(R.id.cancel_dialog_btn);
        // settingDate must run first so that date holds the current time that the done check
        // compares against.
        settingDate();
        settingDefaultDate();
        addListenerOnButton();
        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Both fields were filled by settingDefaultDate or the pickers in
                    // dateFormatter's dd-MM-yyyy form, so they parse back to midnight of the
                    // chosen day.
                    dd1 = dateFormatter.parse(tvDisplayDate.getText().toString());
                    dd2 = dateFormatter.parse(endTv.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A date later than the moment the dialog opened leaves the dialog open and
                // changes nothing. Today's date passes, because midnight today comes before that
                // moment.
                if (dd1.after(date)) return;
                if (dd2.after(date)) return;
                sDa = tvDisplayDate.getText().toString();
                eDa = endTv.getText().toString();
                // sDa and eDa are stored before the reload so that checkFilterValue sees an active
                // filter when the response arrives.
                settingFilterForDate(sDa, eDa);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fills both date fields with today's date as dd-MM-yyyy, adding a leading zero to a one-digit
     * day or month. Calendar months start at 0, hence the +1. Day 5 of the third month gives
     * "05-03-" followed by the year, and day 12 gives "12-03-"; when both are already two digits
     * nothing is padded.
     */
    private void settingDefaultDate() {
        int day, month, year;
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        if (day < 10 && month < 10) {
            tvDisplayDate.setText("0" + day + "-" + "0" + month + "-" + year);
        } else if (day < 10 && month >= 10) {
            tvDisplayDate.setText("0" + day + "-" + month + "-" + year);
        } else if (day >= 10 && month < 10) {
            tvDisplayDate.setText(day + "-" + "0" + month + "-" + year);
        } else if (day > 10 && month > 10) {
            tvDisplayDate.setText(day + "-" + month + "-" + year);
        } else {
            tvDisplayDate.setText(day + "-" + month + "-" + year);
        }
        if (day < 10 && month < 10) {
            endTv.setText("0" + day + "-" + "0" + month + "-" + year);
        } else if (day < 10 && month >= 10) {
            endTv.setText("0" + day + "-" + month + "-" + year);
        } else if (day >= 10 && month < 10) {
            endTv.setText(day + "-" + "0" + month + "-" + year);
        } else if (day > 10 && month > 10) {
            endTv.setText(day + "-" + month + "-" + year);
        } else {
            endTv.setText(day + "-" + month + "-" + year);
        }
    }

    /**
     * Tapping either date field opens its own picker, which writes the chosen day back into that
     * field; the done button reads the fields, not the pickers.
     */
    private void addListenerOnButton() {
        tvDisplayDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new picker opened on today, with today as the latest
                // selectable day, so future dates cannot be picked there.
                final Calendar c = Calendar.getInstance();
                toDatePickerDialog1 = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // The month from DatePicker is already zero-based, so it goes into
                        // Calendar.set unchanged; dateFormatter then writes it as dd-MM-yyyy.
                        newDate.set(year, monthOfYear, dayOfMonth);
                        tvDisplayDate.setText(dateFormatter.format(newDate.getTime()));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                toDatePickerDialog1.getDatePicker().setMaxDate(c.getTimeInMillis());
                toDatePickerDialog1.show();
            }
        });

        endTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                toDatePickerDialog2 = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        endTv.setText(dateFormatter.format(newDate.getTime()));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                toDatePickerDialog2.getDatePicker().setMaxDate(c.getTimeInMillis());
                toDatePickerDialog2.show();
            }
        });
    }


    /**
     * Captures the current instant in date for the done-button check.
     */
    private void settingDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        date = new Date();
    }

    /**
     * Each sort action follows the same steps: drop the current rows, show the central spinner,
     * set listType to the new order and install a fresh scroll listener so paging restarts with
     * that order. Here 3 is sent for Z to A.
     */
    private void zToAMenuFilter() {
        if (customerDetailsList != null) customerDetailsList.clear();
        if (progress_central != null) progress_central.setVisibility(View.VISIBLE);
        listType = 3;
        refreshList();
        if (customerListAdapter != null) customerListAdapter.notifyDataSetChanged();
    }

    /**
     * Sends order 4, A to Z.
     */
    private void AtoZTextView() {
        if (customerDetailsList != null) customerDetailsList.clear();
        if (progress_central != null) progress_central.setVisibility(View.VISIBLE);
        listType = 4;
        refreshList();
        if (customerListAdapter != null) customerListAdapter.notifyDataSetChanged();
    }

    /**
     * Chosen by the high-to-low menu item; sends order 5.
     */
    private void serialOneToTen() {
        if (customerDetailsList != null) customerDetailsList.clear();
        if (progress_central != null) progress_central.setVisibility(View.VISIBLE);
        listType = 5;
        refreshList();
        if (customerListAdapter != null) customerListAdapter.notifyDataSetChanged();
    }

    /**
     * Chosen by the low-to-high menu item; sends order 6.
     */
    private void serialTenToOne() {
        if (customerDetailsList != null) customerDetailsList.clear();
        if (progress_central != null) progress_central.setVisibility(View.VISIBLE);
        listType = 6;
        refreshList();
        if (customerListAdapter != null) customerListAdapter.notifyDataSetChanged();
    }

    /**
     * Sends order 2, oldest first.
     */
    private void timeOldToRecent() {
        if (customerDetailsList != null) customerDetailsList.clear();
        if (progress_central != null) progress_central.setVisibility(View.VISIBLE);
        listType = 2;
        refreshList();
        if (customerListAdapter != null) customerListAdapter.notifyDataSetChanged();
    }

    /**
     * Sends order 1, newest first, which is also the value clearAllFilter restores.
     */
    private void timeRecentOld() {
        if (customerDetailsList != null) customerDetailsList.clear();
        Log.d("ThisOne1234", "InsideFunction");
        if (progress_central != null) progress_central.setVisibility(View.VISIBLE);
        listType = 1;
        refreshList();
        if (customerListAdapter != null) customerListAdapter.notifyDataSetChanged();
    }

    /*
    set active customer in list
    relation state would be setted by 1
     */
    private void setActiveCustomerInList() {
        //setting toolbar title
        toolbarText.setText(getResources().getString(R.string.active_txt));

        //setting the progress central
        if (progress_central != null) progress_central.setVisibility(View.VISIBLE);

        // Rows from the previous state are dropped before the reload so that pages from two states
        // are never mixed.
        if (customerDetailsList != null) customerDetailsList.clear();
        relationState = 1;
        refreshList();
        if (customerListAdapter != null) customerListAdapter.notifyDataSetChanged();
    }

    /*
    getting the customer list which are closed
    relation state would be setted by 4
     */
    private void setClosedCustomerList() {
        //setting toolbar title
        toolbarText.setText(getResources().getString(R.string.closed_txt));

        //setting the progress central
        if (progress_central != null) progress_central.setVisibility(View.VISIBLE);


        if (customerDetailsList != null) customerDetailsList.clear();
        // checkFilterValue treats any relationState above 1 as an active filter, so an empty
        // closed list shows the clear-filter option.
        relationState = 4;
        refreshList();
        if (customerListAdapter != null) customerListAdapter.notifyDataSetChanged();
    }

    /*
    get the list of customer which is deactivated
    relation state would be setted by 3
     */
    private void setDeActiveCustomerList() {
        //setting toolbar text
        toolbarText.setText(getResources().getString(R.string.deactive));

        //setting the progress central
        if (progress_central != null) progress_central.setVisibility(View.VISIBLE);

        if (customerDetailsList != null) customerDetailsList.clear();

        relationState = 3;
        refreshList();
        if (customerListAdapter != null) customerListAdapter.notifyDataSetChanged();
    }

    /**
     * Returns every filter to its default (active customers, newest first, no dates) and clears
     * both date pairs, so requests and checkFilterValue stop treating the list as filtered.
     */
    private void clearAllFilter() {
        if (customerDetailsList != null) customerDetailsList.clear();
        relationState = 1;
        listType = 1;
        end_Date = null;
        staDate = null;
        sDa = null;
        eDa = null;

        // setting title to toolbar
        toolbarText.setText(getResources().getString(R.string.customers_list));

        //now reset the list
        resetList();
    }

    public View.OnClickListener sortPopUpListener = view -> {
        openPopUpMenu(view);
    };

    /**
     * Sort menu; each item calls one of the sort methods above, which changes listType and
     * restarts paging.
     */
    private void openPopUpMenu(View view) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(activity, R.style.MyPopupMenu);
        PopupMenu popup = new PopupMenu(ctw, view);
        popup.inflate(R.menu.home_filter_menu);
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.high_low_menu_item:
                    serialOneToTen();
                    break;
                case R.id.low_high_menu_item:
                    serialTenToOne();
                    break;
                case R.id.new_old_menu_item:
                    timeRecentOld();
                    break;
                case R.id.old_new_menu_item:
                    timeOldToRecent();
                    break;
                case R.id.a_to_z_menu_item:
                    AtoZTextView();
                    break;
                case R.id.z_to_a_menu_item:
                    zToAMenuFilter();
                    break;
            }
            return true;
        });
        popup.show();
    }

    /**
     * Puts an empty adapter on the list so stale rows disappear at once, then restarts paging with
     * the current field values.
     */
    private void resetList() {
        listView.setAdapter(new CustomerListAdaptor(new ArrayList<CustomerDetails>()));
        refreshList();
    }

    public View.OnClickListener back_listener = view -> {
        gotoHomePage();
    };

    /*
    goto home page activity
     */
    private void gotoHomePage() {
        // The extra tells the home screen it was reached from this list.
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.putExtra("fromCustomerList", true);
        startActivity(intent);
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
    }

    /*
    view stub button action
     */
    public View.OnClickListener addNewCust = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(activity, AddCustomerActivity.class);
            // Request code 95 makes onActivityResult reload the list when the add screen reports a
            // change.
            startActivityForResult(intent, 95);
        }
    };

    public View.OnClickListener clrfilt = view -> {
        clearAllFilter();
    };

    private void gotoCustomerDetails(String uId, int position) {
        Intent intent = new Intent(activity, CustomerDetailsActivity.class);
        intent.putExtra("UiD", uId);
        intent.putExtra("position", position);
        // Request code 48 marks a return from a row opened in the main list, so onActivityResult
        // can use the position extra to update that row.
        startActivityForResult(intent, 48);
    }

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence c, int start, int before, int count) {
            // Set on every change so that taps in the search list open the details screen.
            listViewSearch.setOnItemClickListener(onSearchItemClickListener);
            String str = c.toString();
            // A non-empty query hides the main list and the sort button and shows the clear icon.
            if (str.length() > 0) {
                sortImg.setVisibility(View.GONE);
                mySwipeRefreshLayout.setVisibility(View.GONE);
                crossImg.setVisibility(View.VISIBLE);
                // A search request goes out only when the whole text is letters, digits or . , $ ;
                // characters. For example, "ram" is sent, while "ram k" contains a space and sends
                // nothing, so the earlier results stay on screen.
                if (str.matches("[a-zA-Z0-9.,$;]+$")) {
                    customerDetailsesForName = new ArrayList<>();
                    Log.d("text_isin", "" + str);
                    progressBar.setVisibility(View.VISIBLE);
                    searchCustomerByName(str);
                }
            } else {
                // Empty text resets the search list to an empty adapter and hides the search
                // panel.
                if (customerDetailsesForName != null) {
                    customerDetailsesForName = new ArrayList<>();
                    listViewSearch.setAdapter(new CustomAdaptorForSearchByName(getApplicationContext(), customerDetailsesForName));
                }
                progressBar.setVisibility(View.GONE);
                sortImg.setVisibility(View.VISIBLE);
                // The main list is shown again only while the search box has focus; otherwise its
                // visibility is left as it is.
                if (searchEdit.hasFocus()) {
                    mySwipeRefreshLayout.setVisibility(View.VISIBLE);
                }
                rel_search.setVisibility(View.GONE);
                crossImg.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Sends the typed text as the name parameter and replaces the search list's adapter with
     * whatever the reply contains. Each keystroke that passes the pattern sends its own request,
     * and each reply rebuilds the adapter.
     */
    private void searchCustomerByName(String str) {
        CustomUrlBuilder urlBuilder = new CustomUrlBuilder();
        urlBuilder.setUrl(ServiceApi.SEARCH_CUSTOMER_BY_NAME);
        urlBuilder.addParameter("name", str);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, urlBuilder.getUrlWithParams(), null, response -> {
                    // The results panel is shown on any successful reply, even one with no
                    // matches.
                    rel_search.setVisibility(View.VISIBLE);
                    // A fresh list for each reply means results from an earlier query are never
                    // merged with this one.
                    customerDetailsesForName = new ArrayList<>();
                    //parsing the response
                    Log.d("respSearchByName", "" + response);
                    GetHTTP200ERROR.JSONOBJECT.getJSONOBJECT(activity, response);
                    try {
                        if (!response.isNull("data")) {
                            JSONArray array = response.getJSONArray("data");
                            if (array.length() > 0) {
                                //sucess response
                                for (int i = 0; i < array.length(); i++) {
                                    // A per-item catch skips an entry with a missing or mistyped
                                    // field while keeping the rest.
                                    try {
                                        if (!array.isNull(i)) {
                                            JSONObject jsonObject = array.getJSONObject(i);
                                            CustomerDetails customerDetails = new CustomerDetails();
                                            customerDetails.setCustomerName(jsonObject.getString("name"));
                                            customerDetails.setCustomerMobile(jsonObject.getString("mobileNo"));
                                            customerDetails.setAmount(jsonObject.getString("amount"));
                                            customerDetails.setJoinDate(jsonObject.getString("joiningDate"));
                                            customerDetails.setTokenNumber(jsonObject.getString("tokenNo"));
                                            customerDetails.setuId(jsonObject.getString("uid"));
                                            // Unlike the main list parser, this one requires
                                            // relationState, so an entry without it is skipped by
                                            // the catch.
                                            customerDetails.setRelationState(jsonObject.getInt("relationState"));
                                            customerDetails.setCustomerAddess(jsonObject.getString("address"));
                                            customerDetails.setCustomerEmailAddress(jsonObject.getString("email"));
                                            customerDetailsesForName.add(customerDetails);
                                            //response is valid
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The adapter is rebuilt from the new list even when it is empty, which clears
                    // old matches from the screen.
                    progressBar.setVisibility(View.GONE);
                    if (customerDetailsesForName != null) {
                        customAdaptorForSearchByName = new CustomAdaptorForSearchByName(getApplicationContext(), customerDetailsesForName);
                        listViewSearch.setAdapter(customAdaptorForSearchByName);
                    }
                }, error -> {
                    // Only a 401 status triggers further handling in showServerError; other
                    // failures just stop the spinner.
                    progressBar.setVisibility(View.GONE);
                    showServerError(error);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // The stored auth key, or null when none is saved, is passed as the fourth
                // argument to build the request headers.
                return GetHeaderValue.getHeaderRequest(null, null, null,
                        sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(jsObjRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every handled result carries data; a screen that returns no Intent leaves the list
        // untouched.
        if (data == null) return;
        if (requestCode == 48) {
            if (resultCode == RESULT_OK) {
                if (data.getExtras() == null) return;
                // When the details screen asks for refreshList, the row at its position is removed
                // locally instead of being fetched again, and paging restarts only if that leaves
                // the list empty. A missing position defaults to 0, and a position at or beyond
                // the size is ignored.
                if (data.getBooleanExtra("refreshList", false)) {
                    if (customerDetailsList == null) return;
                    if (customerDetailsList.size() > data.getIntExtra("position", 0)) {
                        customerDetailsList.remove(data.getIntExtra("position", 0));
                        if (customerListAdapter != null) customerListAdapter.notifyDataSetChanged();
                    }
                    boolean isListEmpty = (customerDetailsList.size() == 0);
                    if (isListEmpty) {
                        refreshList();
                        return;
                    }
                    return;
                }
                // Otherwise, a non-empty amount extra updates the row in place: the amount, the
                // profile image (null when the extra is not a valid string) and the token number.
                // When CUSTOMER_DETAILS_UPDATED is true, the name and mobile are updated too, and
                // a missing mobile becomes an empty string. For example, position 2 in a list of 5
                // rows updates the third row and redraws it.
                if (StringHelper.validateWithStringNull(data.getStringExtra("amount")) && !data.getStringExtra("amount").isEmpty()) {
                    if (customerDetailsList == null) return;
                    if (customerDetailsList.size() > data.getIntExtra("position", 0)) {
                        if (!customerDetailsList.isEmpty()) {
                            CustomerDetails customerDetails = customerDetailsList.get(data.getIntExtra("position", 0));
                            if (customerDetails != null) {
                                customerDetails.setAmount(data.getStringExtra("amount"));
                            }
                            if (customerDetails != null) {
                                customerDetails.setCustomerProfileImage(StringHelper.validateWithStringNull(data.getStringExtra("customerImage")) ? data.getStringExtra("customerImage") : null);
                            }
                            if (data.getBooleanExtra(KhataConstants.CUSTOMER_DETAILS_UPDATED, false)) {
                                if (customerDetails != null) {
                                    if (StringHelper.validateWithStringNull(data.getStringExtra("customerName")))
                                        customerDetails.setCustomerName(data.getStringExtra("customerName"));
                                    if (StringHelper.validateWithStringNull(data.getStringExtra("mobileNumber")))
                                        customerDetails.setCustomerMobile(data.getStringExtra("mobileNumber"));
                                    else customerDetails.setCustomerMobile("");
                                }
                            }
                            if (customerDetails != null) {
                                customerDetails.setTokenNumber(data.getStringExtra(KhataConstants.TOKEN_NUMBER));
                            }
                        }
                        if (customerListAdapter != null) {
                            customerListAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    return;

                }
            }
        } else if (requestCode == 95) {
            if (resultCode == RESULT_OK && data.getExtras() != null) {
                // Paging restarts only when the add screen signals a change through refreshList;
                // the spinner shows while the first page loads.
                if (data.getBooleanExtra("refreshList", false)) {
                    progress_central.setVisibility(View.VISIBLE);
                    refreshList();
                }
            }
        } else if (requestCode == 88) {
            // Any return from a searched customer's screen that carries extras reloads the main
            // list from scratch, hiding it until the response makes it visible again.
            if (data.getExtras() == null) return;
            if (customerDetailsList != null) customerDetailsList.clear();
            listView.setVisibility(View.GONE);
            if (progress_central != null) progress_central.setVisibility(View.VISIBLE);
            Log.d("customerOnActivytRes", "" + mySwipeRefreshLayout.isShown());
            refreshList();
        }
    }

    /*
    listener actions being set inside this
     */
    private void listeners() {
        //cross images action
        crossImg.setOnClickListener(v -> {
            // Clearing only when text exists avoids firing the watcher for a box that is already
            // empty.
            if (searchEdit.length() > 0)
                searchEdit.setText(null);
        });

        // setting textwatcher
        searchEdit.addTextChangedListener(textWatcher);

        //sortImg listener
        sortImg.setOnClickListener(sortPopUpListener);

        //listView onItemClickListener
        listView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * No request is sent here directly; replacing the scroll listener gives a new paging state,
     * and its loadMore callback issues the requests.
     */
    private void refreshList() {
        listView.setOnScrollListener(getNewOnScrollListener());
    }

    /*
    now getting then the customer lists
     */
    private void getCustomerList(final int pageNo, String endD, String staD, int listType, int relationState) {
        CustomUrlBuilder urlBuilder = new CustomUrlBuilder();
        urlBuilder.setUrl(ServiceApi.CUSTOMER_LIST);
        // A page number of 0 is sent as page 1, so pageNo 0 gives "pageNo=1"; other values are
        // sent unchanged.
        urlBuilder.addParameter("pageNo", pageNo == 0 ? Integer.toString(1) : Integer.toString(pageNo));
        urlBuilder.addParameter("sizeLimit", Integer.toString(sizeLimit));
        urlBuilder.addParameter("order", Integer.toString(listType));
        // The date range is sent only when both ends are set; a single end alone is dropped.
        if (staD != null && endD != null) {
            urlBuilder.addParameter("startDate", staD);
            urlBuilder.addParameter("endDate", endD);
        }
        urlBuilder.addParameter("relation_state", "" + relationState);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, urlBuilder.getUrlWithParams(), null, (Response.Listener<JSONObject>) response -> {
                    // showApiError is called on every reply before parsing.
                    showApiError(response);
                    if (progress_central != null)
                        progress_central.setVisibility(View.GONE);

                    // The list and its container are made visible again here because the filter,
                    // sort and search paths hide them or show the spinner in their place.
                    mySwipeRefreshLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    try {
                        Log.d("reponseTxnCustList", "" + response);
                        // With data, the page is parsed and added. Without data, whether on an
                        // empty first page or a later page, only the empty-view texts are
                        // refreshed; checkFilterValue runs in every branch.
                        if (!response.isNull("data")) {
                            mySwipeRefreshLayout.setVisibility(View.VISIBLE);
                            getAllTxn(response.getJSONArray("data"), pageNo);
                            Log.d("reponseTxn", "1");
                            checkFilterValue();
                        } else if (pageNo == 1 && customerDetailsList.size() == 0) {
                            checkFilterValue();
                            Log.d("reponseTxn", "2");
                            mySwipeRefreshLayout.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            checkFilterValue();
                            Log.d("reponseTxn", "3");
                            mySwipeRefreshLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    if (progress_central != null) progress_central.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    showServerError(error);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null, null,
                        sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        // A 30 000 ms timeout with 0 retries: a slow page fails once after 30 seconds instead of
        // being sent again.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Add the request to the RequestQueue.
        volleySingleton.addToRequestQueue(jsObjRequest);
    }

    /**
     * Chooses the empty-view texts. With a non-active relation state or a chosen date range, it
     * hides the add-customer buttons and shows a no-result message with the clear-filter button;
     * otherwise it invites the user to add a customer.
     */
    private void checkFilterValue() {
        if (relationState > 1 || sDa != null || eDa != null) {
            addNewC.setVisibility(View.GONE);
            addNewCustomerLinear.setVisibility(View.GONE);
            noStat.setText(getResources().getString(R.string.noresult));
            cf.setVisibility(View.VISIBLE);
        } else {
            addNewC.setVisibility(View.VISIBLE);
            addNewCustomerLinear.setVisibility(View.VISIBLE);
            noStat.setText(getResources().getString(R.string.youdo));
            cf.setVisibility(View.GONE);
        }
    }


    /*
    customer list : method used for parsing the customer details
     */
    private void getAllTxn(JSONArray jsonArray, int pageNo) {
        // Page 1 replaces the list while later pages append, so reloading from the top after a
        // filter change does not duplicate rows. A pageNo of 0 is sent to the server as page 1 but
        // does not clear here.
        if (pageNo == 1 && customerDetailsList != null) {
            customerDetailsList.clear();
        }
        if (jsonArray.length() > 0) {
            //sucess response
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    if (!jsonArray.isNull(i)) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        CustomerDetails customerDetails = new CustomerDetails();
                        customerDetails.setCustomerName(jsonObject.getString("name"));
                        customerDetails.setCustomerMobile(jsonObject.getString("mobileNo"));
                        customerDetails.setJoinDate(jsonObject.getString("joiningDate"));
                        customerDetails.setuId(jsonObject.getString("uid"));
                        customerDetails.setAmount(jsonObject.getString("amount"));
                        customerDetails.setTokenNumber(jsonObject.getString("tokenNo"));
                        customerDetails.setCustomerAddess(jsonObject.getString("address"));
                        customerDetails.setCustomerEmailAddress(jsonObject.getString("email"));
                        // relationState is optional here; a null value leaves the row's default
                        // state.
                        if (!jsonObject.isNull("relationState"))
                            customerDetails.setRelationState(jsonObject.getInt("relationState"));
                        // profile_image_url is required: an entry lacking it is never added,
                        // because the exception jumps past the add below.
                        customerDetails.setCustomerProfileImage(jsonObject.getString("profile_image_url"));
                        if (customerDetailsList != null) {
                            customerDetailsList.add(customerDetails);
                        }
                        //response is valid
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // An empty result leaves the adapter as it was.
        if (customerDetailsList != null && customerDetailsList.size() > 0) {
            setValueInAdapter(customerDetailsList, pageNo);
        }
    }

    /*
   returning OnScrollListener
    */
    private AbsListView.OnScrollListener getNewOnScrollListener() {
        // The listener is built with the same sizeLimit that the requests send.
        return new WinggzInfiniteScrollListener(sizeLimit) {

            @Override
            public void loadMore(int page, int totalItemsCount) {
                Log.d("listType", "" + listType);
                // Both stored dates are needed; if either is missing, the page is fetched without
                // a date range.
                if (end_Date != null && staDate != null) {
                    getCustomerList(page, end_Date, staDate, listType, relationState);
                } else {
                    getCustomerList(page, null, null, listType, relationState);
                }
            }
        };
    }

    /*
    setting value of exists adapter
    if customerListAdapter existed then we would notify
     */
    private void setValueInAdapter(List<CustomerDetails> customerDetailsList, int pageNo) {
        // Later pages only notify the existing adapter, since getAllTxn has already appended to
        // the list. The first page builds a new adapter and attaches the empty view.
        if (pageNo > 1) {
            if (customerListAdapter != null) {
                customerListAdapter.notifyDataSetChanged();
            }
        } else {
            listView.setEmptyView(emptyView);
            // A new adapter is built from the current rows.
            customerListAdapter = new CustomerListAdaptor(customerDetailsList);
            listView.setAdapter(customerListAdapter);
        }
    }

    /**
     * Stores the range as the values sent with requests, then clears the rows before paging
     * restarts.
     */
    private void settingFilterForDate(String staDate, String endDate) {
        if (customerDetailsList != null) customerDetailsList.clear();
        this.staDate = staDate;
        this.end_Date = endDate;
        // An empty adapter clears the screen at once while paging restarts with the new range.
        listView.setAdapter(new TransactionsAdaptor(new ArrayList<>(), getApplicationContext()));
        refreshList();
    }

    /**
     * Sets up the shared date format and builds the no-customer view. The view is inflated once,
     * added to the list's parent so the ListView can show it as its empty view, and its buttons
     * are wired to add a customer or clear filters; checkFilterValue later changes its texts.
     */
    private void settingXml() {
        // A fixed locale makes formatting and parsing of the dd-MM-yyyy text independent of the
        // device language.
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        emptyView = getLayoutInflater().inflate(R.layout.view_stub_for_nocustomer, null, false);
        ((ViewGroup) listView.getParent()).addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addNewCustomerLinear = emptyView.findViewById(R.id.add_new_c_fb);
        addNewC = emptyView.findViewById(R.id.addNewC);
        noStat = emptyView.findViewById(R.id.noStat);
        cf = emptyView.findViewById(R.id.cf);
        addNewCustomerLinear.setOnClickListener(addNewCust);
        cf.setOnClickListener(clrfilt);
        addNewC.setOnClickListener(addNewCust);
        //setting toolbar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setNestedScrollingEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listView.setNestedScrollingEnabled(true);
        }
    }

    /**
     * Views and shared objects are looked up first; listeners() needs searchEdit, sortImg,
     * crossImg and listView, so it runs after them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setting actionbar
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_list_new);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        overridePendingTransition(R.anim.in_left, R.anim.in_right);
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        // These preferences also hold the auth key, the language and the report-open flag read
        // elsewhere in this class.
        sharedPreferences = getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, MODE_PRIVATE);
        progress_central = findViewById(R.id.progress_central);
        customMenuItemForToolbar();
        // activity is the Context used for dialogs, menus and intents in the listeners.
        activity = this;
        progressBar = findViewById(R.id.progress_search_cust_list);
        ViewStub vs = findViewById(R.id.search_view_stub);
        crossImg = findViewById(R.id.cross_cust_list);
        sortImg = findViewById(R.id.sort_cust_list);
        searchEdit = findViewById(R.id.editTextForAll_cust_list);
        rel_search = findViewById(R.id.rel_search);
        customerDetailsesForName = new ArrayList<>();
        listViewSearch = findViewById(R.id.list_customer_by_name);
        // When the search ListView has no results, it shows the stub in their place.
        listViewSearch.setEmptyView(vs);
        LinearLayout addCust = findViewById(R.id.fab_add_cust);
        mySwipeRefreshLayout = findViewById(R.id.txn_swiperefresh_relative);
        listView = findViewById(R.id.customer_list_view);
        addCust.setOnClickListener(addNewCust);
        listeners();
        // Paging starts before customerDetailsList and the empty view exist. Replies arrive later
        // through the request queue, by which time the lines below have run.
        refreshList();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.customer_dash_board));
        }
        customerDetailsList = new ArrayList<>();
        settingXml();
        BackgroundUtils.changeStatusBarColor(R.color.customer_list_action_col, this);
    }

    /**
     * Sets up the toolbar: its title, a more-options button that opens the filter menu, and a
     * navigation button that goes home.
     */
    private void customMenuItemForToolbar() {
        // getting the toolbar
        toolbar = findViewById(R.id.toolbar_cust_list);
        toolbarText = toolbar.findViewById(R.id.toolbar_title_text);
        //setting search icon
        ImageView searchImage = toolbar.findViewById(R.id.search_img_toolbar);
        ImageView moreOptionsImage = toolbar.findViewById(R.id.more_options_img);
        moreOptionsImage.setOnClickListener(moreOptionsListener);
        // setting title to toolbar
        toolbarText.setText(getResources().getString(R.string.customers));

        // setting up the back button
        toolbar.setNavigationOnClickListener(back_listener);
    }

    /**
     * Back finishes this screen through super and still starts the home screen with the slide
     * animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        gotoHomePage();
    }

    /**
     * Both storage permissions must be granted before the report is fetched. Otherwise they are
     * requested with code 71, and onRequestPermissionsResult carries on from there.
     */
    private void withoutDateReport() {
        if (PermissionUtils.isStorageReadPermissionGranted(getApplicationContext()) && PermissionUtils.isStorageWritePermissionGranted(getApplicationContext())) {
            generatingReports();
        } else {
            requestReadAndWritePermissionForStorage();
        }
    }

    private void requestReadAndWritePermissionForStorage() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 71);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 71) {
            try {
                // Results follow the requested order, read then write. An interrupted request can
                // return empty arrays, which the catch absorbs.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    generatingReports();
                } else
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_required_toast), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Asks the server for a report of all customers in the stored language. If the preference
     * allows, it opens the returned link in a viewer, and it always starts a download of the link.
     * The progress dialog stays up until a reply or an error arrives.
     */
    private void generatingReports() {
        //display progress dialog
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setMessage(getResources().getString(R.string.generating_report));
        progress.show();
        //setting up the url
        CustomUrlBuilder urlBuilder = new CustomUrlBuilder();
        urlBuilder.setUrl(ServiceApi.GET_ALL_CUSTOMER_REPORT);
        // The stored language code, "en" when none is saved, is sent as language_type.
        String selectLanguageCode = sharedPreferences.getString("language", "en");
        if (StringHelper.validateWithStringNull(selectLanguageCode)) {
            Log.d("selectedLanguageReport", "" + selectLanguageCode);
            urlBuilder.addParameter("language_type", selectLanguageCode);
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, urlBuilder.getUrlWithParams(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                //dismisss the progressBar
                progress.dismiss();

                //utility for 200 status code
                GetHTTP200ERROR.JSONOBJECT.getJSONOBJECT(activity, response);

                Log.d("reportres", "" + response);
                try {
                    // statusCode is compared as text. Any other value, or a missing key caught
                    // below, does nothing beyond dismissing the dialog.
                    if ("200".equals(response.getString("statusCode"))) {
                        if (!response.isNull("data")) {
                            // the downloading url coming
                            String downUrl = response.get("data").toString();
                            // Spaces in the link are escaped, so "a b.pdf" becomes "a%20b.pdf"
                            // before Uri.parse.
                            String replaceWhitespace = downUrl.replaceAll(" ", "%20");
                            // if open file in report sharedPref
                            if (sharedPreferences.getBoolean("openDownloadedReport", true)) {
                                //pdf type get
                                String pdfType = "application/pdf";
                                String[] mimeTypes = {"image/*", pdfType};
                                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                                // NEW_TASK is set on both the viewer intent and the chooser.
                                pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Uri parsedUri = Uri.parse(replaceWhitespace);
                                // Index 1 picks "application/pdf" as the data type.
                                pdfIntent.setDataAndType(parsedUri, mimeTypes[1]);
                                Intent intentDirect = Intent.createChooser(pdfIntent, "Pdf Viewer");
                                intentDirect.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intentDirect);
                            }
                            // downloading pdf or excel based on the above url
                            new DownloadTransactionPdfOrExcelAsync(getApplicationContext(), 2, null,null).execute(replaceWhitespace);
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.nodata), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                showServerError(error);
            }
        }) {
            /**
             * get headerAuthKey
             */
            @Override
            public Map<String, String> getHeaders() {
                String headerAuthKey = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
                Map<String, String> headers = GetHeaderValue.getHeaderRequest(null, null, null, headerAuthKey);
                return headers;
            }
        };
        // Gives report generation up to 300 000 ms, five minutes and ten times the list timeout,
        // with no retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Only a 401 reply is acted on, by handing it to ServerAuthenticationErrorHandle with this
     * activity. Errors without a network response, such as timeouts, get no further handling here.
     */
    private void showServerError(VolleyError error) {
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null && networkResponse.statusCode == 401) {
            ServerAuthenticationErrorHandle.getError401.get401Error(activity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the box on each return runs the watcher's empty branch, and the search panel is
        // hidden so a revisit starts on the main list.
        searchEdit.setText(null);
        searchEdit.clearFocus();
        rel_search.setVisibility(View.GONE);

        // Track Screen
        trackScreenView("CustomerListActivity");
    }
}
