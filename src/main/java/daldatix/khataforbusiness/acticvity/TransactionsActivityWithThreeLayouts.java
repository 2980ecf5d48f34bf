/*
 * Lists a shop's transactions for the selected tab position (0, 1 or 2) in one paged list, with a
 * date range, a sort order, an amount summary and PDF or Excel report downloads. The tab, the date
 * pickers, the sort menu and pull-to-refresh all change the shared fields sD, eD, orderGet and
 * flagForTypeOfList and then call refreshList. refreshList installs a new infinite-scroll listener
 * whose loadMore calls geTxnList for each page. geTxnList's reply goes to getAllTxn, which fills
 * the current tab's list and binds or notifies the single adapter. A tapped row opens a detail
 * screen, and onActivityResult applies its edit or removal to the row.
 */
package daldatix.khataforbusiness.acticvity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.tabs.TabLayout;

import app.dialogs.NoOpDialogClickListener;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.adapter.AllTransactionsAdaptors;
import daldatix.khataforbusiness.constants.DateTimeFormatType;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.constants.ShopCustomerTransactionStatus;
import daldatix.khataforbusiness.custom.BackgroundUtils;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.DownloadTransactionPdfOrExcelAsync;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.custom.NavigationHelper;
import daldatix.khataforbusiness.custom.NestedScrollingListView;
import daldatix.khataforbusiness.custom.PermissionUtils;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.custom.TransactionReportType;
import daldatix.khataforbusiness.custom.WinggzInfiniteScrollListener;
import daldatix.khataforbusiness.response.TransactionDetails;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.ViewConstant;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.text.DateFormat;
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
 * Its state is held in public fields that click listeners and Volley callbacks both read and
 * write. Volley delivers its callbacks on the main thread, so those callbacks and the UI listeners
 * never run at the same time.
 */
public class TransactionsActivityWithThreeLayouts extends CustomAppActivity {

    /**
     * These are request codes for the detail screen, one per tab. onActivityResult uses them to
     * tell which of the three lists the returned position indexes.
     */
    private static final int SELECTED_TRANSACTION_POS = 97;
    private static final int CREDIT_POS = 98;
    private static final int DEBIT_POS= 99;
    /**
     * This is the request code for the storage prompt raised before the sort menu opens.
     * onRequestPermissionsResult matches on it.
     */
    private static final int PERMISSION_REQ_CODE = 496;
    /**
     * sD and eD hold the current list range as dd-MM-yyyy text from dateFormat. A null value
     * leaves that bound out of the list request. onCreate sets them to the last month, the pickers
     * change them, and resettingList clears them.
     */
    public String  sD=null,eD=null;
    public  TextView textView ;
    public SharedPreferences sharedPreferences;
    /**
     * sDates and eDates keep the range confirmed in selectDateDialog before settingFilterForDate
     * applies it.
     */
    public  String sDates;
    public String eDates;
    /**
     * This is the single adapter on listViewCredit. When page 1 arrives, getAllTxn replaces it
     * with one wrapping the current tab's list. Later pages and onActivityResult only notify it.
     */
    public AllTransactionsAdaptors recentTranasactionAdapter;
    public VolleySingleton volleySingleton;
    /**
     * These are the rows for tab positions 0, 1 and 2. onCreate creates them only after the auth
     * key check, so they stay null when the user is not logged in, hence the null checks before
     * use.
     */
    public List<TransactionDetails>transactionDetailsList, creditsList,debitLists;
    public  NestedScrollingListView listViewCredit;
    public ProgressBar progressBarHorizontal;
    /**
     * This is the sort code sent as the order parameter: 1 from recentToOld (the default, restored
     * by resettingList), 2 from oldToRecentTime, 3 from lowToHighAmount and 4 from highToLow.
     */
    public int orderGet=1;
    public ProgressDialog progressDialog;
    public View viewMenu;
    public TextView endDateMainTv,startDateMainTv;
    public DateFormat dateFormat;
    /**
     * This holds the moment a date dialog opened, set by settingDate. The Done buttons reject a
     * start or end date later than it.
     */
    public Date date;
    /**
     * This is the last chosen report file type. It survives between dialogs, so if neither radio
     * button is checked the previous choice is sent again.
     */
    public int pdfOrExcel = TransactionReportType.PDF_REPORT.intValue;
    public TextView creditAmountSummaryTv, debitAmountSummaryTv, totalAmountSummaryTv;
    /**
     * This is the selected tab position: 0 all, 1 credit, 2 debit. It picks the list to fill, the
     * request code for a row tap and the transactionType request parameter.
     */
    public int flagForTypeOfList=0;
    /**
     * This range is confirmed in the report date dialog and handed on to the PDF or Excel choice.
     */
    public String startDForReport,endDateForReport;
    public LinearLayout clearFilterLinear;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * dd1 and dd2 hold the parsed start and end of a date dialog. They are fields because they are
     * assigned inside a click listener.
     */
    public Date dd1;
    public Date dd2;

    /**
     * The clear-filter button logs an event, restores the recent-to-old label, hides itself and
     * resets the range and order through resettingList.
     */
    public View.OnClickListener clrfilt= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FirebaseEvent.setFirebaseEvent("ViewType", "layout", "CLEAR_FILTER_TRANSACTIONS",getApplicationContext());
            textView.setText(getResources().getString(R.string.recent_old));
            setVisibilityGoneToClearFilter();
            resettingList();
         }
    };

     public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
             Log.d("positionnow","positionnow"+position);
             TransactionDetails transactionDetails;
             Intent intent;
             // The tab picks which list the tapped position indexes. The same position goes into
             // the intent and comes back in the result, so the row can be edited or dropped later.
             switch (flagForTypeOfList){
                 case 0:

                     if(transactionDetailsList == null)
                     {
                         return;
                     }

                      transactionDetails = transactionDetailsList.get(position);
                      intent = new Intent(getApplicationContext(), TransactionListExplainationActivity.class);
                     intent.putExtra("txnId", transactionDetails.getTxnNumber());
                     intent.putExtra("position",position);
                     intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                     intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                     // Each tab uses its own request code, so the reply is applied to the list it
                     // came from even if the data behind other tabs differs.
                     startActivityForResult(intent, SELECTED_TRANSACTION_POS);

                     break;

                 case 1:

                     if(creditsList == null)
                     {
                         return;
                     }
                      transactionDetails = creditsList.get(position);
                      intent = new Intent(getApplicationContext(), TransactionListExplainationActivity.class);
                     intent.putExtra("txnId", transactionDetails.getTxnNumber());
                     intent.putExtra("position",position);
                     intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                     intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                     startActivityForResult(intent, CREDIT_POS);


                     break;

                 case 2:

                     if(debitLists == null)
                     {
                         return;
                     }
                      transactionDetails = debitLists.get(position);
                      intent = new Intent(getApplicationContext(), TransactionListExplainationActivity.class);
                     intent.putExtra("txnId", transactionDetails.getTxnNumber());
                     intent.putExtra("position",position);
                     intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                     intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                     startActivityForResult(intent, DEBIT_POS);

                     break;
             }

         }
     };

 /*
  * Fills the list of the selected tab from the server response; the first page clears the lists first.
  *
  *  @param list
  *  @param anInt
  */

    private void getAllTxn(JSONArray list,int anInt) {

        // anInt is the page number. Page 1 empties all three lists, not just the current tab's, so
        // a new first page never appends to rows left from an earlier filter, sort or tab.
        if(anInt == 1)
        {
            if (transactionDetailsList != null) {
                transactionDetailsList.clear();
            }
            if (creditsList != null) {
                creditsList.clear();
            }
            if (debitLists != null) {
                debitLists.clear();
            }
        }

        //looping to add list of object in the array list
        for (int i = 0; i < list.length(); i++)
        {
            // Each row is parsed on its own. name, amount, time, mobileNo, remark, transactionNo
            // and deletable are read with throwing getters, so a row missing any of them is logged
            // and skipped while the rest of the page still loads.
            try {
                JSONObject json = list.getJSONObject(i);
                TransactionDetails transactionDetails = new TransactionDetails();
                //to set name
                transactionDetails.setCustomerName(json.getString("name"));
                //to set money
                transactionDetails.setMoney(json.getString("amount"));
                //to set time
                transactionDetails.setTime(json.getString("time"));
                //to set mobileNumber
                transactionDetails.setMobile(json.getString("mobileNo"));
                //to set remark
                transactionDetails.setRemark(json.getString("remark"));

                //to set status of transaction
                if(json.has("status"))
                transactionDetails.setStatus(json.getString("status"));


                // status and shopUserTransactionDetails are copied only when their key exists, so
                // leaving them out does not drop the row.
                if(json.has("shopUserTransactionDetails"))
                    transactionDetails.setShopUserTransactionDetails(json.getJSONObject("shopUserTransactionDetails"));

                 // isNull is true both for a missing key and for a JSON null, so a row without
                 // bills keeps its default bill list. Otherwise each entry is copied as text into
                 // a new ArrayList.
                 if(json.isNull("billUrls") == false)
                {
                     JSONArray listOfImages = json.getJSONArray("billUrls");

                    if(listOfImages!=null) {

                        ArrayList<String> billUrls = new ArrayList<>();


                        for (int size = 0; size < listOfImages.length(); size++) {

                                billUrls.add(listOfImages.getString(size));
                        }

                        transactionDetails.setBillUrls(billUrls);
                    }
                }
                //to set transaction number
                transactionDetails.setTxnNumber(json.getString("transactionNo"));
                 transactionDetails.setDeletable(json.getBoolean("deletable"));

                Log.d("flagForTypeOfList",flagForTypeOfList+"");

                 // The row goes to the list of the tab selected at parse time. geTxnList has
                 // already dropped replies meant for a different tab.
                 switch (flagForTypeOfList)
                {
                    case 0:
                        transactionDetailsList.add(transactionDetails);
                         break;
                    case  1:

                        creditsList.add(transactionDetails);
                         break;
                    case 2:
                        debitLists.add(transactionDetails);
                        break;

                }
            }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

          // These are three separate checks. On page 1 (anInt <= 1), the block for the current tab
          // binds a new adapter on that tab's list and the other two blocks only notify. On later
          // pages all three notify the bound adapter, which wraps the same list object that was
          // just appended to. For example, tab 1 on page 1 notifies the old adapter, binds a new
          // one on creditsList, then notifies that one.
          if(flagForTypeOfList == 0 && anInt <= 1) {
              recentTranasactionAdapter = new AllTransactionsAdaptors(transactionDetailsList, getApplicationContext());
              listViewCredit.setAdapter(recentTranasactionAdapter);
          }
        else
          {
              if(recentTranasactionAdapter != null)
                recentTranasactionAdapter.notifyDataSetChanged();
          }

        if(flagForTypeOfList == 1 && anInt <= 1) {
            recentTranasactionAdapter = new AllTransactionsAdaptors(creditsList, getApplicationContext());
            listViewCredit.setAdapter(recentTranasactionAdapter);
        }
        else
        {
            if(recentTranasactionAdapter != null)
                recentTranasactionAdapter.notifyDataSetChanged();
        }

        if(flagForTypeOfList == 2 && anInt <= 1) {
            recentTranasactionAdapter = new AllTransactionsAdaptors(debitLists, getApplicationContext());
            listViewCredit.setAdapter(recentTranasactionAdapter);
        }
        else
        {
            if(recentTranasactionAdapter != null)
                recentTranasactionAdapter.notifyDataSetChanged();
        }

        }


    /*
     * it is used to Refreshing the list which was downloaded.
     */

    private void refreshList()
    {

         // The list is hidden behind the spinner and a fresh infinite-scroll listener is
         // installed. geTxnList is called only from that listener's loadMore. Replacing the
         // listener is what restarts paging, using whatever sD, eD, orderGet and tab hold when
         // each page is asked for.
         progressBarHorizontal.setVisibility(View.VISIBLE);
         listViewCredit.setVisibility(View.GONE);
         listViewCredit.setOnScrollListener(getAllOnScrollListener());

     }

     /*
      * it is is used to to get the list of data
      */

      private  void geTxnList(final String startDate, final String endDate, final int order, final int aInt)
       {
          // aInt is the page number from the scroll listener's loadMore. It is sent as pageNo with
          // a fixed page size of 15 rows.
          progressBarHorizontal.setVisibility(View.VISIBLE);
           // A reply that comes after the user has moved to another tab is dropped.
           final int requestedTab = flagForTypeOfList;
           final CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
           customUrlBuilder.setUrl(ServiceApi.ALL_TXN);
          customUrlBuilder.addParameter("pageNo", Integer.toString(aInt));
          customUrlBuilder.addParameter("sizeLimit", Integer.toString(15));
           Log.d("startEndDate", " startDate " + startDate + " endDate " + endDate);
          // A null start or end date leaves that parameter out of the URL, which is what happens
          // after resettingList clears the range.
          if(startDate != null) {
               customUrlBuilder.addParameter("startDate", startDate);
          }
          if(endDate != null) {
               customUrlBuilder.addParameter("endDate", endDate);
          }
           // The tab position is sent as the transactionType parameter, with 0, 1 or 2 as given by
           // flagForTypeOfList.
           customUrlBuilder.addParameter("transactionType",String.valueOf(flagForTypeOfList));
          //adding order for filter like time Amount
          if (String.valueOf(order).length() > 0) {
               // String.valueOf of an int always has at least one character, so order is always
               // sent.
               customUrlBuilder.addParameter("order", String.valueOf(order));
          }

          //adding filter for successful transactions only

           customUrlBuilder.addParameter("transaction_status", "" + ShopCustomerTransactionStatus.SUCCESS.value);


           // The request runs on Volley's shared queue. Both callbacks are delivered on the main
           // thread, so they update views directly.
           JsonObjectRequest jsonObjectRequest  = new JsonObjectRequest(Request.Method.GET, customUrlBuilder.getUrlWithParams(), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    Log.d("responseTcnccc", "" + response);
                    if (requestedTab != flagForTypeOfList) {
                        return;
                    }

                     // The spinner is hidden and the list shown on every response. The swipe
                     // indicator is stopped when "data" is present, and on page 1, where a null
                     // "data" (no rows) gives the tab its empty list.
                     showApiError(response);

                    progressBarHorizontal.setVisibility(View.GONE);

                    listViewCredit.setVisibility(View.VISIBLE);
                    try {

                        // For example, page 3 with a null data field changes only the spinner and
                        // list visibility, so the rows already shown stay. Page 1 with a null data
                        // field passes an empty array, which clears the lists and binds an empty
                        // adapter, and the ViewStub then shows.
                        if(response.isNull("data") == false || aInt == 1)
                        {

                            swipeRefreshLayout.setRefreshing(false);
                            JSONArray list = response.isNull("data") ? new JSONArray() : response.getJSONArray("data");
                            getAllTxn(list, aInt);

                        }


                     } catch (Exception s) {

                     }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the spinner and refresh indicator are cleared and the list is
                    // shown again with whatever rows it had. Only a 401 gets further handling in
                    // showServerError.
                    progressBarHorizontal.setVisibility(View.GONE);
                    listViewCredit.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                    showServerError(error);

                }
            }) {

                @Override
                public Map<String, String> getHeaders()  {
                    // Volley reads the headers when it sends the request. Only the stored auth key
                    // is filled in; the other arguments are null.
                    return GetHeaderValue.getHeaderRequest(null, null, null,
                            sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
                }
          };

        // The timeout is 30 seconds with up to 2 retries. Volley adds the current timeout times
        // the multiplier 1.0 on each retry, so the attempts wait 30, 60 and 120 seconds before the
        // error callback runs.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                2,
                1.0f));
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /*
    it is used to generate PDF and Excel report both
     * @param sDates
     * @param eDates
     * @param pdfOrExcelType
     * @param isMultiUserIncluded
     */

    private void generatingReports(String sDates, String eDates,final int pdfOrExcelType,boolean isMultiUserIncluded)
    {
        // A progress dialog covers the screen until the reply or the error handler dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.generating_report));
        progressDialog.show();

        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.GET_ALL_TRANSACTIONS_REPORT);
        // includeMultiUserInfo is sent as the text true or false.
        customUrlBuilder.addParameter("includeMultiUserInfo",""+isMultiUserIncluded);

        // The language preference defaults to en and is sent only when StringHelper accepts it.
        String  shopLanguage =   sharedPreferences.getString("language","en");

        if(StringHelper.validateWithStringNull(shopLanguage)) {

            customUrlBuilder.addParameter("language_type", shopLanguage);
        }

        // The report covers all customers. fileType carries the PDF or Excel code chosen in
        // dialogForPdfOrExcelReport.
        customUrlBuilder.addParameter("report_type", "" + TransactionReportType.FOR_ALL_CUSTOMER.intValue);
        customUrlBuilder.addParameter("fileType", "" + pdfOrExcelType);

        if(sDates != null)
        {
            customUrlBuilder.addParameter("startDate", sDates);
        }

        if(eDates != null)
        {
            customUrlBuilder.addParameter("endDate", eDates);
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, customUrlBuilder.getUrlWithParams(), null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        showApiError(response);

                        Log.d("reportres", "" + response);
                        try {

                            // statusCode is compared as text. Any other code does nothing here
                            // beyond showApiError, and the progress dialog is already gone.
                            if ("200".equals(response.getString("statusCode"))) {
                                if (response.isNull("data") == false) {

                                    // data holds the report's address. Spaces are replaced with
                                    // %20 before Uri.parse and the download, so a path ending in
                                    // "my report.pdf" becomes "my%20report.pdf".
                                    String UrlOfReport = response.get("data").toString().replaceAll(" ", "%20");
                                    // A report is opened right away only when it is a PDF and the
                                    // openDownloadedReport menu toggle is on (default true). The
                                    // chooser targets application/pdf, and both intents carry
                                    // FLAG_ACTIVITY_NEW_TASK.
                                    if (pdfOrExcelType == TransactionReportType.PDF_REPORT.intValue && sharedPreferences.getBoolean("openDownloadedReport", true)) {
                                        String[] mimeTypes = {"image/*", "application/pdf"};

                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setDataAndType(Uri.parse(UrlOfReport), mimeTypes[1]);
                                        Intent chooser = Intent.createChooser(intent, "Pdf Viewer");
                                        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(chooser);
                                    }


                                    // Every report with data, PDF or Excel, also goes to the
                                    // download task, whether or not a viewer was opened.
                                    new DownloadTransactionPdfOrExcelAsync(getApplicationContext(),3,null,null).execute(UrlOfReport);

                                } else {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.nodata), Toast.LENGTH_LONG).show();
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

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                })
                {
                    @Override
                    public Map<String, String> getHeaders() {

                        return GetHeaderValue.getHeaderRequest(null, null, null,
                                sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
                    }
                }
        ;

        // Report generation gets a five-minute timeout and zero retries, so the server is asked to
        // build each report only once per tap.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(300000,
                0,
                1.0f));
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Loading transaction more functionality
     * @return
     */

     private  AbsListView.OnScrollListener getAllOnScrollListener() {

          // The value 10 is passed to the listener's constructor. loadMore receives the page
          // number that geTxnList sends as pageNo. It reads sD, eD and orderGet at call time, so
          // later filter changes apply to further pages.
          return new WinggzInfiniteScrollListener(10)
           {

              @Override
              public void loadMore(int page, int itemsInList) {

                  geTxnList(sD,eD,orderGet,page);

               }



               @Override
               public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                   super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                   boolean topOfList = listViewCredit.getFirstVisiblePosition()== 0;
                   if (topOfList && listViewCredit.getChildAt(0) != null) {
                       boolean topOfFirstItem = listViewCredit.getChildAt(0).getTop() == 0;
                       if(topOfFirstItem) {

                       }
                   }
               }

               @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                   // A scrollState of 0 is SCROLL_STATE_IDLE. While the list moves, the
                   // clear-filter bar slides 650 px down. Once the list is idle, the bar animates
                   // back to a translation equal to its scrollY. Cancelling first stops the
                   // relative slides from piling up during repeated scrolls.
                   int pos = clearFilterLinear.getScrollY();

                    if (scrollState != 0){
                        clearFilterLinear.animate().cancel();
                        clearFilterLinear.animate().translationYBy(650);
                    } else {
                        clearFilterLinear.animate().cancel();
                        clearFilterLinear.animate().translationY(pos);
                    }
                    // pull to refresh only when the list is scrolled to its very top
                    if (listViewCredit.getChildAt(0) != null) {
                        boolean enable = listViewCredit.getFirstVisiblePosition() == 0 &&
                                listViewCredit.getChildAt(0).getTop() == 0;
                        swipeRefreshLayout.setEnabled(enable);
                    }
                }
            };

    }

     private void dateForReports()
     {
         // This dialog picks the range for a report. Both fields default to today, and the pickers
         // behind them stop at the current day.
         final AlertDialog alertDialog = new AlertDialog.Builder(TransactionsActivityWithThreeLayouts.this).create();

         View view1 = getLayoutInflater().inflate(R.layout.dialog_filters_new_layout, null);
         alertDialog.setView(view1);

         final TextView startTv, endTv, doneButton, cancelTv;
         startTv = view1.findViewById(R.id.tvDisplayDate);
         endTv = view1.findViewById(R.id.endTv);
         doneButton = view1.findViewById(R.id.done);
         cancelTv = view1.findViewById(R.id.cancel_dialog_btn);

         // settingDate must run before Done can be pressed, because the future check compares
         // against date.
         settingDate();

         settingDefaultDate(startTv, endTv);

         // The pickers used here also write sD or eD and call
         // refreshListWithSelectedDatesIfBothDateAreFilled. That method resets sD and eD from the
         // main date fields and may reload the list.
         addListenerOnButton(startTv, endTv);

         cancelTv.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 alertDialog.dismiss();
             }
         });


         doneButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {


                 try{
                      // The text is parsed back with dateFormat (dd-MM-yyyy) as midnight of that
                      // day, so today's date is never after date and passes the check.
                      dd1 = dateFormat.parse(startTv.getText().toString());
                      dd2 = dateFormat.parse(endTv.getText().toString());

                 }catch (Exception e1){
                     e1.printStackTrace();
                 }

                 // Both ends must be on or before the moment the dialog opened. Only then is the
                 // range passed on and the dialog closed; otherwise a toast appears and the dialog
                 // stays open.
                 if(dd1.after(date) == false && dd2.after(date) == false) {

                     startDForReport=startTv.getText().toString();
                     endDateForReport=endTv.getText().toString();
                     if(startDForReport!=null && endDateForReport!=null) {

                         dialogForPdfOrExcelReport(startDForReport, endDateForReport);

                     }

                     alertDialog.dismiss();
                 }
                 else
                 {
                     Toast.makeText(getApplicationContext(),R.string.futurDate, Toast.LENGTH_SHORT).show();
                 }

             }
         });
         alertDialog.show();

     }

    /*
     * to open dialog for pdf or excel when user click on the report in option button
     * @param sDates
     * @param eDates
     */

    private void dialogForPdfOrExcelReport(final String sDates, final String eDates) {

        // The multi-user row is shown only for shops whose preferences mark them as having more
        // than one user. Its checkbox cannot be clicked directly and is toggled by tapping the
        // row.
        AlertDialog alertDialog = new AlertDialog.Builder(TransactionsActivityWithThreeLayouts.this).create();

        View view1 = getLayoutInflater().inflate(R.layout.pdf_or_excel_layout, null);
        alertDialog.setView(view1);
        final RadioButton pdf = view1.findViewById(R.id.pdf_rb);
        final RadioButton excel = view1.findViewById(R.id.excel_rb);
        LinearLayout multiUserLayout =  view1.findViewById(R.id.include_multi_user_details_linear1);
        boolean doesShopHaveMultiUser =   sharedPreferences.getBoolean(KhataConstants.DOES_SHOP_HAVE_MULTI_USER,false);

        if(doesShopHaveMultiUser)
         multiUserLayout.setVisibility(View.VISIBLE);
        else
         multiUserLayout.setVisibility(View.GONE);

        final CheckBox includeMultiUserDetails = view1.findViewById(R.id.include_multiuser_details1);

        includeMultiUserDetails.setClickable(false);
        multiUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                includeMultiUserDetails.setChecked(!includeMultiUserDetails.isChecked());
            }
        });

        // Choosing Excel unchecks the multi-user box and disables the row, so an Excel request
        // carries false for includeMultiUserInfo. Switching back to PDF makes the row usable
        // again.
        excel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked)
                {
                    multiUserLayout.setClickable(false);
                    multiUserLayout.setEnabled(false);
                    includeMultiUserDetails.setChecked(false);
                   }
                else
                {
                    multiUserLayout.setClickable(true);
                    multiUserLayout.setEnabled(true);
                }

            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getResources().getString(R.string.download_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // If neither radio button is checked, pdfOrExcel keeps its previous value,
                        // which starts as the PDF code.
                        if (excel.isChecked())
                        {
                            pdfOrExcel = TransactionReportType.EXCEL_REPORT.intValue;
                        }
                        if (pdf.isChecked())
                        {
                            pdfOrExcel = TransactionReportType.PDF_REPORT.intValue;
                        }


                       generatingReports(sDates, eDates, pdfOrExcel,includeMultiUserDetails.isChecked());

                    }

                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                getResources().getString(R.string.cancel_text), NoOpDialogClickListener.instance);
        alertDialog.show();
        // The buttons exist only after show(), so their colours are set after the dialog is
        // displayed.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black_with_opacity));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black_with_opacity));


    }

    /**
     * Shows the menu with the sort and report options
     * @param editText
     */
      private void openSortMenu(View editText) {

          // The popup is styled with MyPopupMenu and anchored on the tapped sort image.
          ContextThemeWrapper wrapper = new ContextThemeWrapper(TransactionsActivityWithThreeLayouts.this, R.style.MyPopupMenu);
          PopupMenu popupMenu = new PopupMenu(wrapper, editText);

          popupMenu.inflate(R.menu.item_for_transactions_menu);

          popupMenu.show();
          // This checkable item mirrors openDownloadedReport (default true), the same flag
          // generatingReports reads.
          popupMenu.getMenu().findItem(R.id.open_down_loaded_report).setChecked
                  (sharedPreferences.getBoolean("openDownloadedReport", true));



          popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
              @Override
              public boolean onMenuItemClick(MenuItem item) {
                  // Menu ids and methods pair as written: amt_low_to_high runs highToLow (order 4)
                  // and amt_high_to_low runs lowToHighAmount (order 3). Every sort item also shows
                  // the clear-filter button.
                  switch (item.getItemId()) {
                      case R.id.amt_low_to_high:
                          setVisibilityToClearFilter();
                          highToLow();

                          break;

                      case R.id.amt_high_to_low:
                          setVisibilityToClearFilter();
                          lowToHighAmount();

                          break;

                      case R.id.time_old_to_recent:
                          setVisibilityToClearFilter();
                          oldToRecentTime();

                          break;

                      case R.id.time_recent_to_old:
                          setVisibilityToClearFilter();
                          recentToOld();

                          break;

                      case R.id.down_load_transaction_report:
                          dateForReports();

                          break;

                      case R.id.download_report_:
                          dialogForTransactionDownload();

                          break;

                      case R.id.open_down_loaded_report:
                          // This flips the stored flag. apply writes it in the background, and the
                          // check mark is refreshed from preferences the next time the menu opens.
                          SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                          if (sharedPreferences.getBoolean("openDownloadedReport", true))
                          {
                              sharedPreferencesEditor.putBoolean("openDownloadedReport", false);
                          } else
                          {
                              sharedPreferencesEditor.putBoolean("openDownloadedReport", true);
                          }
                          sharedPreferencesEditor.apply();
                          break;
                  }
                  return false;
              }
          });


      }

    /*
        old to recent
     */
    private void oldToRecentTime()
    {
        // This sets order 2. filtersValidation clears the current tab's list and reloads it,
        // keeping the date range.
        textView.setText(getResources().getString(R.string.old_recent));
        filtersValidation(2);
    }

    /**
     * Hides the clear filter button
     */
    private void setVisibilityGoneToClearFilter() {
           clearFilterLinear.setVisibility(View.GONE);
    }

    /**
     * Shows the clear filter button
     */
    private void setVisibilityToClearFilter() {
         clearFilterLinear.setVisibility(View.VISIBLE);
    }

    /*
     * to call to add listener for start and end date on the start and end TextView
     */

    private void addListenerOnButton(final TextView startTv, final TextView endTv) {


        startTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            selectStartDateFromDatePicker(startTv);

            }
            }
        );

        endTv.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {

                                         selectEndDateFromDatePicker(endTv);

                                     }
                                 }
        );

    }

    /**
     * Sets "date" to now for the future-date check. The sD list filter is left as it is.
     */
    private void settingDate()
    {
        date = new Date();
        System.out.println(dateFormat.format(date));
    }

            private void settingDefaultDate(TextView startTv, TextView endTv)
            {
                // Today's date is built by hand in the dd-MM-yyyy shape so dateFormat can parse it
                // back. Calendar.MONTH counts from 0, hence the +1. Each branch pads a one-digit
                // day or month with a zero, so day 7 and month 9 give 07-09 before the year.
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                if (day < 10 && month < 10)
                    startTv.setText("0" + day + "-" + "0" + month + "-" + year);
                else if (day < 10 && month >= 10)
                    startTv.setText("0" + day + "-" + month + "-" + year);
                else if (day >= 10 && month < 10)
                    startTv.setText(day + "-" + "0" + month + "-" + year);
                else if (day >= 10 && month >= 10)
                    startTv.setText(day + "-" + month + "-" + year);

                // The end field gets the same date, so the default range is the single current
                // day.
                if (day < 10 && month < 10)
                    endTv.setText("0" + day + "-" + "0" + month + "-" + year);
                else if (day < 10 && month >= 10)
                    endTv.setText("0" + day + "-" + month + "-" + year);
                else if (day >= 10 && month < 10)
                    endTv.setText(day + "-" + "0" + month + "-" + year);
                else if (day >= 10 && month >= 10)
                    endTv.setText(day + "-" + month + "-" +year);
            }
/*
  to open a dialog with cancel and done button Ok Button
 */

      private void selectDateDialog()
     {

         // This is the same dialog as dateForReports, except that Done applies the range to the
         // list through settingFilterForDate instead of asking for a report.
         final AlertDialog alertDialog = new AlertDialog.Builder(TransactionsActivityWithThreeLayouts.this).create();

         View view1 = getLayoutInflater().inflate(R.layout.dialog_filters_new_layout, null);
         alertDialog.setView(view1);

         final TextView startTv, endTv, doneButton, cancelTv;
         startTv = view1.findViewById(R.id.tvDisplayDate);
         endTv = view1.findViewById(R.id.endTv);
         doneButton = view1.findViewById(R.id.done);
         cancelTv = view1.findViewById(R.id.cancel_dialog_btn);

         settingDate();

         settingDefaultDate(startTv, endTv);

         addListenerOnButton(startTv, endTv);

         cancelTv.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 alertDialog.dismiss();
             }
         });


         doneButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {


                 try{
                     dd1 = dateFormat.parse(startTv.getText().toString());
                     dd2 = dateFormat.parse(endTv.getText().toString());

                 }catch (Exception e1){
                 }

                 if(dd1.after(date) == false && dd2.after(date) == false) {

                        // The confirmed text is kept in sDates and eDates and then applied to the
                        // current tab.
                        sDates=startTv.getText().toString();
                        eDates=endTv.getText().toString();
                        if(sDates!=null && eDates!=null) {

                            settingFilterForDate(sDates, eDates);
                        }
                      alertDialog.dismiss();
                 }
                 else
                 {
                     Toast.makeText(getApplicationContext(),R.string.futurDate, Toast.LENGTH_SHORT).show();
                  }

             }
         });
         alertDialog.show();

     }

    /**
     * to apply the date filter and selecting how the item in the list will be filtered
     * @param sD
     * @param eD
     */

    private void settingFilterForDate(String sD, String eD) {

        // Only the current tab's list is emptied. The range is stored as sD and eD and paging
        // restarts; the amount summary is not refetched here.
        switch (flagForTypeOfList)
        {

            case 0:
                if (transactionDetailsList != null) {
                    transactionDetailsList.clear();
                }
                break;
            case  1:


                if (creditsList != null) {
                    creditsList.clear();
                }
                break;

            case 2:
                if (debitLists != null) {
                    debitLists.clear();
                }

                break;

        }

        this.sD = sD;
        this.eD = eD;
        refreshList();
    }


    private void dialogForTransactionDownload()
    {
        // The dialog shows a number picker ranging from 1 to 28.
        final AlertDialog alertDialog = new AlertDialog.Builder(TransactionsActivityWithThreeLayouts.this).create();

        View view1 = getLayoutInflater().inflate(R.layout.download_transaction_period_wise, null);
        alertDialog.setView(view1);
        NumberPicker numberPicker = view1.findViewById(R.id.np_for_report_download);
        numberPicker.setMaxValue(28);
        numberPicker.setMinValue(1);
        alertDialog.show();

    }

    private void lowToHighAmount()
    {

        // This sets order 3 and shows the high_to_low label.
        textView.setText(getResources().getString(R.string.high_to_low));
        filtersValidation(3);
    }

    private  void filtersValidation(int value)
    {
        // The sort methods share this step. It clears only the current tab's list, stores value as
        // orderGet and restarts paging. sD and eD stay as they are, so sorting keeps the date
        // range.
        switch (flagForTypeOfList)
        {

            case 0:
                if (transactionDetailsList != null) {
                    transactionDetailsList.clear();
                }
                break;
            case  1:


                if (creditsList != null) {
                    creditsList.clear();
                }
                break;

            case 2:
                if (debitLists != null) {
                    debitLists.clear();
                }

                break;

        }
        orderGet = value;
        refreshList();
    }

    private void highToLow()
    {
        // This sets order 4 and shows the low_to_hig label.
        textView.setText(getResources().getString(R.string.low_to_hig));
        filtersValidation(4);
     }

    private  void resettingList()
    {

        // Unlike filtersValidation, this clears without null checks, relying on the lists made in
        // onCreate. It then drops the range, restores order 1, reloads the list and refetches the
        // summary with a null start and today as the end.
        switch (flagForTypeOfList)
        {

            case 0:
                transactionDetailsList.clear();
                break;
            case  1:
                creditsList.clear();
                break;

            case 2:
                debitLists.clear();

                break;

        }
        sD = null;
        eD = null;
        orderGet = 1;
        refreshList();
        refreshAmountTextViews(sD,eD);
     }

    /**
     * Sorting get list according to the date
     */

    private void recentToOld() {
        // This sets order 1, the same order onCreate starts with, and shows the recent_old label.
        textView.setText(getResources().getString(R.string.recent_old));
        filtersValidation(1);

    }

    /**
     * Refreshing the amount text view on the top of the layout of the front end corner
     * @param sDate - start date
     * @param endDate - end date
     */
    private void refreshAmountTextViews(String sDate, String endDate) {

        // if the end date is null, take today's date as the end date
        if(endDate == null)
        {
            // For example, the null eD left by resettingList becomes today's date in dd-MM-yyyy. A
            // null sDate is passed on unchanged.
            endDate = dateFormat.format(new Date());
        }

        getShopSummaryDetails(sDate,endDate); // calling the get shop summary details to fil front end amount summary
    }

    /**
     * set the start date for first time when we are opening the transaction list
     */

    private void setStartDateAndEndDateForList() {
        // set top textViews with dates
        final Calendar instance = Calendar.getInstance();
        // The default range runs one calendar month back from now to today. Both dates are shown
        // in the main date fields and stored in sD and eD, so the first page is limited to that
        // month.
        instance.add(Calendar.MONTH, -1);
        Date m_day = instance.getTime();
        sD = dateFormat.format(m_day);
        eD = dateFormat.format(new Date());
        startDateMainTv.setText(sD);
        endDateMainTv.setText(eD);
    }

    /**
     * to get the total summary amount between the given dates
     * @param startDate
     * @param endDate
     */
    private   void getShopSummaryDetails(String startDate,String endDate)
    {

        // String concatenation turns a null start date into the text null in the query. A fixed
        // sizeLimit of 20 and pageNo of 1 go with the summary request, which uses Volley's default
        // retry policy.
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.addParameter("startDate","" + startDate);
        customUrlBuilder.addParameter("endDate","" + endDate);
        customUrlBuilder.addParameter("sizeLimit", "20");
        customUrlBuilder.addParameter("pageNo", "1");
        customUrlBuilder.setUrl(ServiceApi.GET_SHOP_TRANSACTION_SUMMARY);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                customUrlBuilder.getUrlWithParams(), null
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("shop_transaction_summ",""+response);
                showApiError(response);
                try {

                    if(response.getString("statusCode").equalsIgnoreCase("200")) {

                        JSONObject data = response.getJSONObject("data");

                        // getInt truncates decimal amounts, so 120.75 shows as 120. A missing or
                        // non-numeric field throws, the exception is swallowed, and the three
                        // totals keep their previous text.
                        int credit_amount = data.getInt("credit_amount");
                        int debit_amount = data.getInt("debit_amount");
                        int final_balance = data.getInt("final_balance");

                        creditAmountSummaryTv.setText( ViewConstant.INDIAN_RUPEE + " " + credit_amount);
                        debitAmountSummaryTv.setText(ViewConstant.INDIAN_RUPEE + " " + debit_amount);
                        totalAmountSummaryTv.setText(ViewConstant.INDIAN_RUPEE + " " + final_balance);

                    }

                } catch (Exception e) {

                }
            }
        }, error -> showServerError(error)) {

            @Override
            public Map<String, String> getHeaders() {

                return GetHeaderValue.getHeaderRequest(null, null, null,
                        sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }
    /**
     * Read and write storage are asked for in one prompt. The answer returns to
     * onRequestPermissionsResult under PERMISSION_REQ_CODE.
     */
    private void requestStoragePermissions() {
        ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQ_CODE);
    }

    /*
     * this function is called when user click on the upper left corner of the screen i.e Back button arrow
     */

    private void goBack(){

        // When opened from a home-screen shortcut (the fromHomeScreen extra), it logs an event and
        // goes to the home screen. Otherwise it finishes with result -1, which is RESULT_OK, and
        // an empty intent.
        if (getIntent().getBooleanExtra("fromHomeScreen",false)){
            FirebaseEvent.setFirebaseEvent("ViewType", "notification","TRANSACTION_FROM_SHORTCUT",getApplicationContext());
            NavigationHelper.gotoHomeActivityFromNotificationAndHomeScreenShortcut(getApplicationContext());
        }else {
            Intent intent = new Intent();
            setResult(-1, intent);
            TransactionsActivityWithThreeLayouts.this.finish();
        }
    }


    /*
     * Reloads the list and the amount summary once both main date fields hold valid dates
     */
    private void refreshListWithSelectedDatesIfBothDateAreFilled() {
        // Both fields are trimmed and copied into sD and eD before the format check, so a partial
        // range is stored even when nothing reloads. Only when both texts fully match
        // DATE_FORMAT_1's pattern (String.matches tests the whole text) do paging and the summary
        // restart. The lists are emptied when page 1 arrives in getAllTxn.
        final String startDateMainStr = startDateMainTv.getText().toString().trim();
        final    String endDateMainStr = endDateMainTv.getText().toString().trim();

        String format = DateTimeFormatType.DATE_FORMAT_1.getRegex();
        this.eD = endDateMainStr;
        this.sD = startDateMainStr;
        Log.d("refreshListWithSelected", " startDateMainStr ");
        if (startDateMainStr.matches(format) && endDateMainStr.matches(format)) {
             progressBarHorizontal.setVisibility(View.VISIBLE);
             refreshList();
             refreshAmountTextViews(startDateMainStr, endDateMainStr);
        }
    }

    /**
     * Handles an authentication error (401) from the server
     * @param e
     */

    private void showServerError(VolleyError e)
    {
        // Only a 401 is acted on. Other codes, and errors with no networkResponse such as a
        // timeout, are ignored here.
        if (e.networkResponse != null && e.networkResponse.statusCode == 401) {
            ServerAuthenticationErrorHandle.getError401.get401Error(this);
        }

    }

    /**
     * this is to select end date from the selected dialog
     * @param endTextView  - textView where the date will be displayed
     */
    private void selectEndDateFromDatePicker(final TextView endTextView) {
        final Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        final DatePickerDialog mDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datepicker, int selectedyear,
                                  int selectedmonth, int selectedday) {
                // c takes the picked date with the current time of day, but only dd-MM-yyyy is
                // kept. The text goes to the given field and to eD, then the reload check reads
                // the main fields. When the field belongs to a dialog, that check at once resets
                // eD from endDateMainTv.
                Calendar c = Calendar.getInstance();
                c.set(selectedyear, selectedmonth, selectedday);
                endTextView.setText(dateFormat.format(c.getTime()));
                 eD =  dateFormat.format(c.getTime());
                refreshListWithSelectedDatesIfBothDateAreFilled();
            }
        }, mYear, mMonth, mDay);
        // no future dates
        mDatePicker.getDatePicker().setMaxDate(mcurrentDate.getTimeInMillis());
        mDatePicker.show();
    }

    /**
     * this is to select start date from the selected dialog
     * @param startTextView  - textView where the date will be displayed
     */
    private  void selectStartDateFromDatePicker(final TextView startTextView)
    {
        // This mirrors selectEndDateFromDatePicker for the start date. It writes the field and sD,
        // then runs the same reload check, which overwrites sD from startDateMainTv.
        final Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        final DatePickerDialog mDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datepicker, int selectedyear,
                                  int selectedmonth, int selectedday) {
                Calendar c = Calendar.getInstance();
                c.set(selectedyear, selectedmonth, selectedday);
                startTextView.setText(dateFormat.format(c.getTime()));
                sD = dateFormat.format (c.getTime());
                refreshListWithSelectedDatesIfBothDateAreFilled();
            }
        }, mYear, mMonth, mDay);
        mDatePicker.getDatePicker().setMaxDate(mcurrentDate.getTimeInMillis());
        mDatePicker.show();
    }

    /**
     * Applies the changes made to a transaction in the detail screen to the list
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A null intent returns early, leaving the lists and the adapter as they were.
        if (intent == null) {
            return;
        }

        Log.d("onActivityResultThree", "" + requestCode + " billList: " + intent.getStringArrayListExtra("billList") + " " + intent.getIntExtra("position", 0) + " refreshTransactionList " + intent.getIntExtra("refreshTransactionList", 0));
        TransactionDetails transactionDetails = null;
        List<TransactionDetails>transactionDetailsList1 =null;
        // requestCode names the list the position indexes. refreshTransactionList 1 updates that
        // row's remark, if StringHelper accepts it, and its bill URLs, if a non-empty list came
        // back. A value of 3 removes the row and refetches the summary totals. position defaults
        // to 0, and the size checks skip positions past the end, so position 5 in a 5-row list
        // changes nothing.
        switch (requestCode) {
            case SELECTED_TRANSACTION_POS:
                if (resultCode == RESULT_OK)
                {
                    if(this.transactionDetailsList != null) {

                        switch (intent.getIntExtra("refreshTransactionList", 0)) {
                            case 1:

                                transactionDetailsList1 = this.transactionDetailsList;
                                if (transactionDetailsList1.size() > intent.getIntExtra("position", 0)) {
                                    transactionDetails = transactionDetailsList1.get(intent.getIntExtra("position", 0));
                                }

                                String  updatedRemarkForTransaction =   intent.getStringExtra("updatedRemarkForTransaction");

                                if(StringHelper.validateWithStringNull(updatedRemarkForTransaction) && transactionDetails != null)

                                    transactionDetails.setRemark(updatedRemarkForTransaction);

                                ArrayList<String> imageList = intent.getStringArrayListExtra("billList");
                                if(imageList != null) {
                                    ArrayList<String> listOfUrlImg = new ArrayList<>(imageList);

                                    if (!listOfUrlImg.isEmpty() && transactionDetails!=null) {
                                        transactionDetails.setBillUrls(listOfUrlImg);
                                    }
                                }
                                break;

                            case 3:

                               if(this.transactionDetailsList .size() > intent.getIntExtra("position",0)) {
                               this.transactionDetailsList.remove(intent.getIntExtra("position",0));
                               refreshAmountTextViews(sD,eD);
                               }
                                break;
                        }
                    }

                }
                break;
            case CREDIT_POS:
                if (resultCode == RESULT_OK)
                {

                    if(creditsList != null) {

                        switch (intent.getIntExtra("refreshTransactionList", 0))
                        {
                            case 1:

                                transactionDetailsList1 = creditsList;
                                if (transactionDetailsList1.size() > intent.getIntExtra("position", 0)) {
                                    transactionDetails = transactionDetailsList1.get(intent.getIntExtra("position", 0));
                                }

                                String  updatedRemarkForTransaction =   intent.getStringExtra("updatedRemarkForTransaction");

                                if(StringHelper.validateWithStringNull(updatedRemarkForTransaction) && transactionDetails != null)

                                    transactionDetails.setRemark(updatedRemarkForTransaction);

                                ArrayList<String> imageList = intent.getStringArrayListExtra("billList");
                                if(imageList != null) {
                                    ArrayList<String> listOfUrlImg = new ArrayList<>(imageList);

                                    if (!listOfUrlImg.isEmpty() && transactionDetails!=null) {
                                        transactionDetails.setBillUrls(listOfUrlImg);
                                    }
                                }
                                break;

                            case 3:

                                if(creditsList .size() > intent.getIntExtra("position",0)) {

                                creditsList .remove(intent.getIntExtra("position",0));
                                refreshAmountTextViews(sD,eD);
                                }

                                break;

                        }
                    }
                }
                break;


            case DEBIT_POS:

                if (resultCode == RESULT_OK)
                {

                    if(debitLists != null) {

                        switch (intent.getIntExtra("refreshTransactionList", 0)) {
                            case 1:

                                transactionDetailsList1 = debitLists;
                                if (transactionDetailsList1.size() > intent.getIntExtra("position", 0)) {
                                    transactionDetails = transactionDetailsList1.get(intent.getIntExtra("position", 0));
                                }

                                String  updatedRemarkForTransaction =   intent.getStringExtra("updatedRemarkForTransaction");

                                if(StringHelper.validateWithStringNull(updatedRemarkForTransaction) && transactionDetails != null)

                                    transactionDetails.setRemark(updatedRemarkForTransaction);

                                ArrayList<String> imageList = intent.getStringArrayListExtra("billList");
                                if(imageList != null) {
                                    ArrayList<String> listOfUrlImg = new ArrayList<>(imageList);

                                    if (!listOfUrlImg.isEmpty() && transactionDetails!=null) {
                                        transactionDetails.setBillUrls(listOfUrlImg);
                                    }
                                }
                                break;

                            case 3:

                                if(debitLists .size() > intent.getIntExtra("position",0)) {
                                debitLists .remove(intent.getIntExtra("position",0));
                                refreshAmountTextViews(sD,eD);
                                }

                               break;

                        }

                    }
                }

                break;

        }

        // The adapter wraps the current tab's list, so one notify at the end shows an edit or a
        // removal.
        if(recentTranasactionAdapter != null)
        recentTranasactionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // super is not called. goBack chooses between finishing and going home, and then the exit
        // animation is applied.
        goBack();
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
     }



    private Toolbar setToolbar(Activity activity)
    {
        // The background colour is set on every version. The title colour is set only on Lollipop
        // and later.
        Toolbar toolbar = activity.findViewById(R.id.toolbar_txn);
        toolbar.setBackgroundColor(getResources().getColor(R.color.light_blue));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setTitleTextColor(activity.getResources().getColor(R.color.white));
        }
        return toolbar;
    }

    /***
     * To set all layout here
     */
    private void layoutSettings()
    {
        // This finds the views and wires their listeners. It runs in onCreate before the login
        // check, so every field it sets exists even when the activity leaves for mobile
        // verification.
        RelativeLayout startDateFrame  = findViewById(R.id.start_date_relative);
        RelativeLayout endDateFrame  =  findViewById(R.id.end_date_relative);
        clearFilterLinear = findViewById(R.id.linear_clear_filters);
        swipeRefreshLayout = findViewById(R.id.refresh_transaction_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh restarts paging through refreshList with the current filters.
                // geTxnList's reply or error handler stops the indicator.
                swipeRefreshLayout.setRefreshing(true);
                refreshList();
            }
        });

        ViewStub viewStub = findViewById(R.id.view_stub_txn);
        progressBarHorizontal = findViewById(R.id.progress_all_transactions);
        endDateMainTv = findViewById(R.id.end_date_transaction_tv);
        startDateMainTv = findViewById(R.id.start_date_transaction_tv);


        // End date filter
        endDateFrame.setOnClickListener( view -> {
            // The main pickers feed refreshListWithSelectedDatesIfBothDateAreFilled, which reloads
            // once both fields hold dates in the expected form.
            selectEndDateFromDatePicker(endDateMainTv);
        });

        // Start date filter
        startDateFrame.setOnClickListener( view -> {
            selectStartDateFromDatePicker(startDateMainTv);
        });

        clearFilterLinear.setOnClickListener(clrfilt);
        textView = findViewById(R.id.text_for_transaction_status);
        ImageView ImageToSorted = findViewById(R.id.sort_transaction_img);
        ImageToSorted.setOnClickListener(view -> {

            this.viewMenu = view;
            // The sort menu, which also holds the report items, opens only when storage read and
            // write are both granted. The tapped view is saved in viewMenu first, so the menu can
            // open from onRequestPermissionsResult once access is given.
            if (PermissionUtils.isStorageReadPermissionGranted(getApplicationContext())
                    && PermissionUtils.isStorageWritePermissionGranted(getApplicationContext())) {

                openSortMenu(view);

            } else {
                requestStoragePermissions();
            }
        });
        creditAmountSummaryTv = findViewById(R.id.credit_amount_summary_tv);
        debitAmountSummaryTv = findViewById(R.id.debit_amount_summary_tv);
        totalAmountSummaryTv = findViewById(R.id.total_amount_summary_tv);

        listViewCredit = findViewById(R.id.txn_nested_scroll_list_view);
        // The ViewStub is shown in place of the list whenever the adapter is empty or not yet set.
        listViewCredit.setEmptyView(viewStub);

        listViewCredit.setOnItemClickListener(onItemClickListener);

        // tabs for all, credit and debit transactions
        TabLayout tabLayout = findViewById(R.id.tab_layout_txn);

        //to add the functionality of the tabs
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The new position becomes the current tab, and only that tab's list is cleared
                // before paging restarts. A position other than 0, 1 or 2 returns without
                // reloading, although flagForTypeOfList already holds it.
                flagForTypeOfList = tab.getPosition();

                switch (flagForTypeOfList)
                {

                    case 0:
                        if (transactionDetailsList != null) {
                            transactionDetailsList.clear();
                        }
                        break;
                    case  1:


                        if (creditsList != null) {
                            creditsList.clear();
                        }
                        break;

                    case 2:
                        if (debitLists != null) {
                            debitLists.clear();
                        }

                        break;

                    default:
                        return;

                }

                refreshList();

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

              }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

             }
        });
    }

    /**
     * On Resume Event Google Analytics
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // The screen name is reported on every resume, including the first.
        CustomAppActivity.trackScreenView("TransactionsActivityWithThreeLayouts");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQ_CODE) {
            // Only the first result, the read permission, is checked before the menu reopens on
            // the view saved in viewMenu.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (viewMenu != null) {
                    openSortMenu(viewMenu);
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.permission_required_toast), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*
     * Main onCreate function for TransactionActivity class
     * */

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions_with_three_layouts_new);
        overridePendingTransition(R.anim.in_left, R.anim.in_right);
        // Preferences, the request queue and dateFormat are set up before layoutSettings and
        // before any request, because listeners and callbacks read them.
        sharedPreferences = getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        // dd-MM-yyyy in the English locale matches the text built by settingDefaultDate, so dialog
        // fields parse back with this format.
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        getTheme().applyStyle(R.style.TransactionActivityTheme, true);

        final Activity mActivity = TransactionsActivityWithThreeLayouts.this;
        /*
         * To find the toolbar from the activity_transaction layout
         */
         setSupportActionBar(setToolbar(mActivity));
        if (getSupportActionBar() != null) {
            /*
             * This code shows the back arrow on the top left side of the screen
             */
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

         layoutSettings();

        BackgroundUtils.changeStatusBarColor(R.color.trans_action_col, TransactionsActivityWithThreeLayouts.this);
        // Get Auth Token from preferences
        String accessToken = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
        // Without a stored auth key, it goes to mobile verification and returns before the lists
        // exist and before any request is made.
        if (!StringHelper.validateWithStringNull(accessToken)) {
            // not logged in: go to mobile verification
            NavigationHelper.gotoMobileVerificationActivity(getApplicationContext());
            return;
        }
          transactionDetailsList = new ArrayList<>();
        creditsList = new ArrayList<>();
        debitLists = new ArrayList<>();

        // The order matters: the default month range must be in sD and eD before paging starts and
        // before the summary is fetched.
        setStartDateAndEndDateForList();
        refreshList();
        refreshAmountTextViews(sD, eD);

    }

    /*
     * Calls on selecting the item of AppBar
     * */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow takes the same path as the back button, including the exit
        // animation.
        if (id ==android.R.id.home) {
            /*
             * Call on Back Arrow Press
             * */
              goBack();
            overridePendingTransition(R.anim.out_left, R.anim.out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
