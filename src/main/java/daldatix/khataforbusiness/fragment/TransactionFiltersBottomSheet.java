/*
 * Collects transaction filters in a bottom sheet and returns them to the host activity through
 * FilterValidation: a date range, a credit or debit type, and one of four sort orders.
 * onCreateView finds the views, wires the listeners, then restores the earlier choice from the
 * arguments. Sort codes are 1 recent to old, 2 old to recent, 3 low to high and 4 high to low;
 * type codes are 1 credit and 2 debit; 0 in either means nothing chosen. Apply sends both date
 * texts with the current codes, while clear sends null dates and zeros.
 */
package daldatix.khataforbusiness.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.utility.StringHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TransactionFiltersBottomSheet extends BottomSheetDialogFragment {
    public TextView clearFilterTv;
    public RelativeLayout sortRecentToOld, sortOldToRecent, sortLowToHigh, sortHighToLow;
    public ImageView hideFilterImg;
    public Button applyBtn;
    public RelativeLayout relativeCredit, relativeDebit;
    public TextView startDateTv, endDateTv;
    public LinearLayout startDateLinear, endDateLinear;
    /**
     * Taken from the "isFilterAssigned" argument; it only decides whether the clear option is
     * visible.
     */
    public boolean isFilterAssigned;
    /**
     * Both codes stay 0 until a highlight method runs, either from the arguments or from a tap.
     */
    public int transactionTypeValue;
    public int sortValue;
    public String startDate = null;
    public String endDate = null;
    /**
     * The English locale keeps the digits in the dd-MM-yyyy form that getExactDate later splits on
     * dashes.
     */
    public SimpleDateFormat dateFormatter;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.transaction_filter_bottom_sheet, container, false);
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        // Must come before listeners and the highlight calls, since both use the view fields
        // filled here.
        layoutSettings(view);
        if(getArguments() != null) {
            isFilterAssigned = getArguments().getBoolean("isFilterAssigned");
        }
        Log.d("isFilterAssigned", "onCreateView: " + isFilterAssigned);
        listeners();
        clearFilterTv.setVisibility(isFilterAssigned ? View.VISIBLE : View.GONE);
        if(getArguments() != null){
            // getInt returns 0 for a missing key, which matches no case, so no tile is highlighted
            // and sortValue stays 0. For example, an argument of 3 highlights low to high and sets
            // sortValue to 3, so Apply returns it unchanged.
            int sort = getArguments().getInt("sortValue");
            switch (sort){
                case 1:
                    highlightRecentToOld();
                    break;
                case 2:
                    highlightOldToRecent();
                    break;
                case 3:
                    highlightLowToHigh();
                    break;
                case 4:
                    highlightHighToLow();
            }
            int type = getArguments().getInt("typeOfList");
            switch (type){
                case 1:
                    highlightCreditRelative();
                    break;
                case 2:
                    highlightDebitRelative();
            }
        }

        return view;
    }

    /**
     * Each highlight method stores its code and gives only its own tile the blue background while
     * clearing the others, so one option per group looks selected.
     */
    private void highlightCreditRelative() {
        transactionTypeValue = 1;
        relativeCredit.setBackground(getContext().getResources().getDrawable(R.drawable.linear_blue_4dp));
        relativeDebit.setBackground(null);
    }

    private void highlightDebitRelative() {
        transactionTypeValue = 2;
        relativeDebit.setBackground(getContext().getResources().getDrawable(R.drawable.linear_blue_4dp));
        relativeCredit.setBackground(null);
    }

    private void highlightHighToLow() {
        sortValue = 4;
        sortLowToHigh.setBackground(null);
        sortHighToLow.setBackground(getContext().getResources().getDrawable(R.drawable.linear_blue_4dp));
        sortOldToRecent.setBackground(null);
        sortRecentToOld.setBackground(null);
    }

    private void highlightLowToHigh() {
        sortValue = 3;
        sortLowToHigh.setBackground(getContext().getResources().getDrawable(R.drawable.linear_blue_4dp));
        sortHighToLow.setBackground(null);
        sortOldToRecent.setBackground(null);
        sortRecentToOld.setBackground(null);
    }

    private void highlightOldToRecent() {
        sortValue = 2;
        sortOldToRecent.setBackground(getContext().getResources().getDrawable(R.drawable.linear_blue_4dp));
        sortLowToHigh.setBackground(null);
        sortHighToLow.setBackground(null);
        sortRecentToOld.setBackground(null);
    }

    private void highlightRecentToOld() {
        sortValue = 1;
        sortRecentToOld.setBackground(getContext().getResources().getDrawable(R.drawable.linear_blue_4dp));
        sortLowToHigh.setBackground(null);
        sortHighToLow.setBackground(null);
        sortOldToRecent.setBackground(null);
    }

    private void listeners() {
        clearFilterTv.setOnClickListener((v)->{
            // Null dates and zero codes tell the host that filtering is removed.
            filterValidation.applyFilter(null, null, 0,0);
            dismiss();
        });

        hideFilterImg.setOnClickListener((v)->{
         dismiss();
        });

        applyBtn.setOnClickListener((v)->{
            // The dates are whatever the two views show: an argument date, a picked date, or the
            // layout's initial text.
            filterValidation.applyFilter(startDateTv.getText().toString(), endDateTv.getText().toString(),
                    transactionTypeValue,sortValue);
            dismiss();
        });

        if(getArguments()!=null) {
            startDate = getArguments().getString("startDate");
            endDate = getArguments().getString("endDate");

            // A date is prefilled only when StringHelper.validateWithStringNull accepts it.
            if(StringHelper.validateWithStringNull(startDate)){
                startDateTv.setText(startDate);
            }

            if(StringHelper.validateWithStringNull(endDate)){
                endDateTv.setText(endDate);
            }
        }

        startDateLinear.setOnClickListener((v)->{
            // Both pickers open only when the sheet was given arguments.
            if(getArguments() != null) {
                Calendar newCalendar = Calendar.getInstance();
                // The picker starts on the date already in the field, or on today when that text
                // does not parse.
                getExactDate(startDateTv.getText().toString(), newCalendar);

                DatePickerDialog datePickerEndDate = new DatePickerDialog(getActivity(), (view1, year, monthOfYear, dayOfMonth) -> {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    // The picked date is written in the same dd-MM-yyyy form, so reopening the
                    // picker parses it back.
                    startDateTv.setText(dateFormatter.format(newDate.getTime()));
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerEndDate.show();
            }
        });

        endDateLinear.setOnClickListener((v)->{
            if(getArguments() != null) {
                Calendar newCalendar = Calendar.getInstance();
                getExactDate(endDateTv.getText().toString(), newCalendar);
                DatePickerDialog datePickerEndDate = new DatePickerDialog(getActivity(), (view1, year, monthOfYear, dayOfMonth) -> {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    endDateTv.setText(dateFormatter.format(newDate.getTime()));
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerEndDate.show();
            }
        });

        relativeCredit.setOnClickListener((v)->{
            highlightCreditRelative();
        });

        relativeDebit.setOnClickListener((v)->{
            highlightDebitRelative();
        });

        sortLowToHigh.setOnClickListener((v)->{
            highlightLowToHigh();
        });

        sortHighToLow.setOnClickListener((v)->{
            highlightHighToLow();
        });

        sortOldToRecent.setOnClickListener((v)->{
            highlightOldToRecent();
        });

        sortRecentToOld.setOnClickListener((v)->{
            highlightRecentToOld();
        });


    }

    /**
     * Splits on dashes into day, month and year; for a day of 5 and a month of 3, it sets
     * DAY_OF_MONTH 5 and MONTH 2, because Calendar months count from zero. All three parts are
     * parsed before any set call, so a text without three numeric parts is logged and leaves the
     * calendar at today.
     */
    private void getExactDate(String date, Calendar newCalendar) {
        try{
            String[] dateArray = date.split("-");
            int day = Integer.parseInt(dateArray[0]);
            int month = Integer.parseInt(dateArray[1]);
            int year = Integer.parseInt(dateArray[2]);
            Log.d("convertedDate", "day " + day);
            Log.d("convertedDate", "month " + month);
            Log.d("convertedDate", "year " + year);
            newCalendar.set(Calendar.DAY_OF_MONTH, day);
            newCalendar.set(Calendar.MONTH, month -1);
            newCalendar.set(Calendar.YEAR, year);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only looks up views; it fills the fields that every other method here dereferences.
     */
    private void layoutSettings(View view) {
        clearFilterTv = view.findViewById(R.id.clear_transaction_filter_tv);
        sortRecentToOld = view.findViewById(R.id.recent_to_old_relative);
        sortOldToRecent = view.findViewById(R.id.old_to_recent_relative);
        sortLowToHigh = view.findViewById(R.id.low_to_high_relative);
        sortHighToLow = view.findViewById(R.id.high_to_low_relative);
        hideFilterImg= view.findViewById(R.id.hide_filter_img);
        applyBtn = view.findViewById(R.id.apply_filters_btn);
        relativeCredit = view.findViewById(R.id.relative_filter_credit);
        relativeDebit  = view.findViewById(R.id.relative_filter_debit);
        endDateTv = view.findViewById(R.id.end_date_filter_tv);
        startDateTv = view.findViewById(R.id.start_date_filter_tv);
        startDateLinear= view.findViewById(R.id.select_start_date_linear);
        endDateLinear = view.findViewById(R.id.select_end_date_linear);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // The host activity must implement FilterValidation, or this throws a ClassCastException.
        super.onAttach(context);
        Activity activity = null;
        if (context instanceof Activity){
            activity=(Activity) context;
        }
        try {
            filterValidation = (FilterValidation) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FilterValidation");
        }

    }

    /**
     * Receives the chosen dates as text, the type code and the sort code, using the codes
     * described above.
     */
    public interface FilterValidation {
        public void applyFilter(String startDate, String endDate, int typeOfTransaction, int sort);
    }

    /**
     * Assigned in onAttach and called by both the apply and the clear handlers.
     */
    public FilterValidation filterValidation;
}
