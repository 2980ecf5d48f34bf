/*
 * Presents a bottom sheet where the user picks a report format (PDF or Excel), a date range, a
 * sort order and, for multi-user shops, whether to include user details, then hands those choices
 * to the host activity. onCreateView creates the date formatter and reads shared preferences
 * before layoutSettingsAndListeners binds views and wires listeners, because the listeners and the
 * multi-user row rely on both. Preset period rows and the two date pickers write dd-MM-yyyy text
 * into the start and end fields. The two action buttons read that text back, together with the
 * format and sort choice, and pass it through ReportFilterInteraction.onFilterSelect.
 */
package daldatix.khataforbusiness.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.constants.TransactionOrderType;
import daldatix.khataforbusiness.custom.TransactionReportType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReportFilterBottomSheet extends BottomSheetDialogFragment {
    public RadioButton pdfRadioButton, excelRadioButton;
    public LinearLayout downloadReportLinearBtn, downloadAndShareReportLinearBtn, last1WeekLinear,
            last1MonthLinear, last1DayLinear, last1WeekOutLinear, last1MonthOutLinear,
            last1DayOutLinear, select_en_date_lin, select_st_date_lin, sortByLin ;
    public TextView endDateTv, startDateTv;
    /**
     * Uses the pattern dd-MM-yyyy and is created in onCreateView, so every date written to the
     * start and end fields, and passed on to the host, has this form.
     */
    public SimpleDateFormat dateFormatter;
    /**
     * Host activity, cast in onAttach; receives the selections from both action buttons.
     */
    public ReportFilterInteraction reportFilterInteraction;

    public SharedPreferences sharedPreferences;

    public LinearLayout includeMultiUserDetailsLinear;
    public CheckBox includeMultiuserDetailsCheck;

    public CheckBox amntHighLow, amntLowHigh, timeNewOld, timeOldNew;

    /**
     * Looks up every view and installs every listener; sharedPreferences and dateFormatter must
     * already be set when it runs.
     */
    private void layoutSettingsAndListeners(View view) {
        sortByLin = view.findViewById(R.id.sort_by_linear);
        includeMultiUserDetailsLinear = view.findViewById(R.id.include_multi_user_details_linear);
        includeMultiuserDetailsCheck = view.findViewById(R.id.include_multiuser_details);
        // The checkbox ignores taps itself; its state changes only through the click listener on
        // its enclosing row below.
        includeMultiuserDetailsCheck.setClickable(false);

        amntHighLow = view.findViewById(R.id.amnt_high_low_chk);
        amntLowHigh = view.findViewById(R.id.amnt_low_high_chk);
        timeNewOld = view.findViewById(R.id.time_new_old_chk);
        timeOldNew = view.findViewById(R.id.time_old_new_chk);
        pdfRadioButton = view.findViewById(R.id.pdf_select_radio);
        excelRadioButton = view.findViewById(R.id.excel_select_radio);
        // setSelected changes only the view's selected state, not its checked state, so isChecked
        // is unchanged by this call.
        pdfRadioButton.setSelected(true);
        // The two radio buttons clear each other by hand. The sort row's visibility is written on
        // every change, checked or not, so the outer listener's write wins. Checking Excel
        // unchecks PDF, whose listener shows the row, and then this listener hides it. Checking
        // PDF ends with the row visible the same way.
        excelRadioButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked)
            {
                pdfRadioButton.setChecked(false);
            }
            sortByLin.setVisibility(View.GONE);
        });
        pdfRadioButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked)
            {
                excelRadioButton.setChecked(false);
            }
            sortByLin.setVisibility(View.VISIBLE);
        });
        // The four sort boxes act like one radio group: checking one unchecks the other three,
        // whose listeners then see isChecked false and do nothing, so no loop forms. Unchecking a
        // box checks nothing else, so all four can end up clear.
        amntLowHigh.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if(isChecked) {
                amntLowHigh.setChecked(true);
                amntHighLow.setChecked(false);
                timeOldNew.setChecked(false);
                timeNewOld.setChecked(false);
            }
        });

        // Shown only when the shop preference flag is true; hidden when the key is absent, since
        // the default is false.
        includeMultiUserDetailsLinear.setVisibility(sharedPreferences.getBoolean(KhataConstants.DOES_SHOP_HAVE_MULTI_USER, false) ? View.VISIBLE : View.GONE);

        includeMultiUserDetailsLinear.setOnClickListener(view1 -> includeMultiuserDetailsCheck.setChecked(!includeMultiuserDetailsCheck.isChecked()));

        amntHighLow.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if(isChecked) {
                amntHighLow.setChecked(true);
                amntLowHigh.setChecked(false);
                timeOldNew.setChecked(false);
                timeNewOld.setChecked(false);
            }
        });


        timeOldNew.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if(isChecked) {
                timeOldNew.setChecked(true);
                amntLowHigh.setChecked(false);
                timeNewOld.setChecked(false);
                amntHighLow.setChecked(false);
            }
        });

        timeNewOld.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if(isChecked) {
                timeNewOld.setChecked(true);
                timeOldNew.setChecked(false);
                amntLowHigh.setChecked(false);
                amntHighLow.setChecked(false);
            }
        });

        // Set after the listeners exist, so its listener also clears the other boxes, making
        // newest-first the starting order.
        timeNewOld.setChecked(true);

        downloadReportLinearBtn = view.findViewById(R.id.download_report_bs);
        downloadAndShareReportLinearBtn = view.findViewById(R.id.download_and_share_report_bs);
        endDateTv = view.findViewById(R.id.end_date_value_report_tv);
        startDateTv = view.findViewById(R.id.start_date_value_report_tv);


        last1WeekLinear = view.findViewById(R.id.last_1_week_lin);
        last1MonthLinear = view.findViewById(R.id.last_1_month_lin);
        last1DayLinear = view.findViewById(R.id.last_1_day_lin);

        last1WeekOutLinear = view.findViewById(R.id.last_1_week_out_lin);
        last1MonthOutLinear = view.findViewById(R.id.last_1_month_out_lin);
        last1DayOutLinear = view.findViewById(R.id.last_1_day_out_lin);

        select_en_date_lin = view.findViewById(R.id.select_en_date_lin);
        select_st_date_lin = view.findViewById(R.id.select_st_date_lin);

        // Context of the inflated view, captured once and reused by the date pickers and by the
        // preset rows for drawables.
        final Context context = last1WeekLinear.getContext();

        // Download only: the date texts go through unchanged, so an unset field arrives as an
        // empty string, and isToShare is false.
        downloadReportLinearBtn.setOnClickListener(view1
                -> reportFilterInteraction.onFilterSelect(pdfRadioButton.isChecked() ?
                TransactionReportType.PDF_REPORT.intValue : TransactionReportType.EXCEL_REPORT.intValue
                ,startDateTv.getText().toString(),
                endDateTv.getText().toString(), false, getSortType(), includeMultiuserDetailsCheck.isChecked()));

        downloadAndShareReportLinearBtn.setOnClickListener(view1
                -> {

            String startDate = startDateTv.getText().toString();
            String endDate = endDateTv.getText().toString();
            // Unlike the download-only button, empty date fields are sent as null here, with
            // isToShare true.
            startDate = startDate.isEmpty() ? null :startDate;
            endDate = endDate.isEmpty() ? null :endDate;
            reportFilterInteraction.onFilterSelect(pdfRadioButton.isChecked() ?
                            TransactionReportType.PDF_REPORT.intValue : TransactionReportType.EXCEL_REPORT.intValue
                    ,startDate,
                    endDate, true,getSortType(), includeMultiuserDetailsCheck.isChecked());
        });

        last1WeekLinear.setOnClickListener(view1 -> {
            set1WeekBeforeDate(context);
        });

        last1MonthLinear.setOnClickListener(view1 -> {
            set1MonthBeforeDate(context);
        });

        last1DayLinear.setOnClickListener(view1 -> {
            set1DayBeforeDate(context);
        });

        select_en_date_lin.setOnClickListener(view1 -> openEndDateCalender(context));

        select_st_date_lin.setOnClickListener(view1 -> openStartDateCalender(context));

    }
    /**
     * Maps the checked sort box to a TransactionOrderType value. It tests newest-first, then
     * oldest-first, then amount high-to-low, then amount low-to-high, and returns 1 when none is
     * checked.
     */
    private int getSortType()
    {
        if (timeNewOld.isChecked())
            return TransactionOrderType.TIME_DESC.value;
        if (timeOldNew.isChecked())
            return TransactionOrderType.TIME_ASC.value;
        if (amntHighLow.isChecked())
            return TransactionOrderType.AMOUNT_DESC.value;
        if (amntLowHigh.isChecked())
            return TransactionOrderType.AMOUNT_ASC.value;
        return 1;
    }

    /**
     * Opens a date picker that starts at today and allows no later day. The chosen day goes into
     * the end field, and every preset-period highlight is cleared because the range is now custom.
     */
    private void openEndDateCalender(Context context)
    {
        final Calendar calendar = Calendar.getInstance();

        DatePickerDialog datePickerDialog = new DatePickerDialog(context, (view12, year, monthOfYear, dayOfMonth) -> {
            Calendar calendarResult = Calendar.getInstance();
            // Only year, month and day are replaced, so the current time of day stays on the
            // Calendar, but the formatter drops it.
            calendarResult.set(year, monthOfYear, dayOfMonth);
            endDateTv.setText(dateFormatter.format(calendarResult.getTime()));
            resetPeriodLinear(context);
        },calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * Same flow as the end-date picker, but the chosen day goes into the start field.
     */
    private void openStartDateCalender(Context context) {



        final Calendar calendar = Calendar.getInstance();

        DatePickerDialog datePickerDialog = new DatePickerDialog(context, (view12, year, monthOfYear, dayOfMonth) -> {
            Calendar calendarResult = Calendar.getInstance();
            calendarResult.set(year, monthOfYear, dayOfMonth);
            startDateTv.setText(dateFormatter.format(calendarResult.getTime()));
            resetPeriodLinear(context);
        },calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());

        datePickerDialog.show();
    }

    /**
     * Gives all three preset outlines the plain background; called after a manual date pick.
     */
    private void resetPeriodLinear(Context context) {
        last1WeekOutLinear.setBackground(context.getResources().getDrawable(R.drawable.black_with_outline_4dp));
        last1MonthOutLinear.setBackground(context.getResources().getDrawable(R.drawable.black_with_outline_4dp));
        last1DayOutLinear.setBackground(context.getResources().getDrawable(R.drawable.black_with_outline_4dp));
    }

    /**
     * Highlights the one-day preset, clears the other two, and sets start to yesterday and end to
     * today.
     */
    private void set1DayBeforeDate(Context context) {
        last1DayOutLinear.setBackground(context.getResources().getDrawable(R.drawable.linear_blue_8dp));
        last1WeekOutLinear.setBackground(context.getResources().getDrawable(R.drawable.black_with_outline_4dp));
        last1MonthOutLinear.setBackground(context.getResources().getDrawable(R.drawable.black_with_outline_4dp));
        Date todayDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(todayDate);
        cal.add(Calendar.DATE, -1);
        Date monthBackBeforeDate = cal.getTime();
        startDateTv.setText(dateFormatter.format(monthBackBeforeDate));
        endDateTv.setText(dateFormatter.format(todayDate));
    }

    /**
     * Highlights the one-month preset, clears the other two, and sets start to the same day one
     * month back and end to today.
     */
    private void set1MonthBeforeDate(Context context) {
        last1MonthOutLinear.setBackground(context.getResources().getDrawable(R.drawable.linear_blue_8dp));
        last1WeekOutLinear.setBackground(context.getResources().getDrawable(R.drawable.black_with_outline_4dp));
        last1DayOutLinear.setBackground(context.getResources().getDrawable(R.drawable.black_with_outline_4dp));
        Date todayDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(todayDate);
        // Calendar.add with MONTH clamps the day: going back a month from day 31 lands on the last
        // day of a shorter previous month.
        cal.add(Calendar.MONTH, -1);
        Date monthBackBeforeDate = cal.getTime();
        startDateTv.setText(dateFormatter.format(monthBackBeforeDate));
        endDateTv.setText(dateFormatter.format(todayDate));
    }

    /**
     * Highlights the one-week preset, clears the other two, and sets start to seven days back and
     * end to today.
     */
    private void set1WeekBeforeDate(Context context) {
        last1WeekOutLinear.setBackground(context.getResources().getDrawable(R.drawable.linear_blue_8dp));
        last1MonthOutLinear.setBackground(context.getResources().getDrawable(R.drawable.black_with_outline_4dp));
        last1DayOutLinear.setBackground(context.getResources().getDrawable(R.drawable.black_with_outline_4dp));
        Date todayDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(todayDate);
        // Adding -7 to DAY_OF_YEAR carries across month and year boundaries, so start is seven
        // calendar days before today.
        cal.add(Calendar.DAY_OF_YEAR, -7);
        Date monthBackBeforeDate = cal.getTime();
        startDateTv.setText(dateFormatter.format(monthBackBeforeDate));
        endDateTv.setText(dateFormatter.format(todayDate));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Activity activity = null;

        if (context instanceof Activity)
            activity = (Activity) context;

        try {
            // The host activity must implement ReportFilterInteraction; otherwise the cast fails
            // and is rethrown with a message naming the activity.
            reportFilterInteraction = (ReportFilterInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement Interaction");
        }

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Created before inflation so that listeners installed afterwards can format dates.
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

        View view = inflater.inflate(R.layout.report_filter_bottom_sheet_layout, container, false);
        // Must be read before layoutSettingsAndListeners, which uses it to decide whether the
        // multi-user row is shown.
        sharedPreferences = view.getContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);

        layoutSettingsAndListeners(view);

        return view;
    }

    /**
     * fileType is a TransactionReportType intValue. The dates are dd-MM-yyyy text, empty or null
     * when unset depending on the button. isToShare is true only from the download-and-share
     * button, and sortType comes from getSortType.
     */
    public interface ReportFilterInteraction {
        void onFilterSelect(int fileType, String startDate, String endDate, boolean isToShare, int sortType, boolean includeMultiUserDetails);
    }
}
