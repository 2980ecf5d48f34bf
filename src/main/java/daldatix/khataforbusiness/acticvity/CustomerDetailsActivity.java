/*
 * Runs the ledger screen for one customer. It loads profile, balance, label, reminder settings and
 * a paged transaction list from the server. It also records credit and debit entries with an
 * optional bill image, assigns tokens, sets reminders, and builds PDF or Excel reports to open or
 * share. The JSON requests built here go through VolleySingleton with auth-key headers, and their
 * handlers update views and shared fields such as customerDetails, transactionDetailsList and the
 * bill flags. The customer is keyed by the "UiD" intent extra. Child screens, permission prompts
 * and bottom sheets report back through request or interaction codes, and backToListCheck returns
 * the changes to the caller.
 */
package daldatix.khataforbusiness.acticvity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.florent37.tutoshowcase.TutoShowcase;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import app.dialogs.NoOpDialogClickListener;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.adapter.TransactionAdapter;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.constants.ShopCustomerTransactionStatus;
import daldatix.khataforbusiness.constants.TransactionOrderType;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.DeleteCustomerProcess;
import daldatix.khataforbusiness.custom.DeletingInterface;
import daldatix.khataforbusiness.custom.DownloadTransactionPdfOrExcelAsync;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.custom.NavigationHelper;
import daldatix.khataforbusiness.custom.PermissionUtils;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;
import daldatix.khataforbusiness.custom.ShareUtils;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.custom.ToastHelper;
import daldatix.khataforbusiness.custom.TransactionReportType;
import daldatix.khataforbusiness.custom.VolleyMultipartRequest;
import daldatix.khataforbusiness.custom.WinggzInfiniteScrollListener;
import daldatix.khataforbusiness.fragment.ConfirmPasswordFragment;
import daldatix.khataforbusiness.fragment.DeleteCustomerProcessBottomSheet;
import daldatix.khataforbusiness.fragment.ReminderBottomSheet;
import daldatix.khataforbusiness.fragment.ReportFilterBottomSheet;
import daldatix.khataforbusiness.fragment.SelectAttatchmentBottomSheet;
import daldatix.khataforbusiness.fragment.ShareBottomSheet;
import daldatix.khataforbusiness.fragment.TokenNumberFragment;
import daldatix.khataforbusiness.fragment.TransactionListFragment;
import daldatix.khataforbusiness.response.CustomerDetails;
import daldatix.khataforbusiness.response.TransactionDetails;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.DisableDoubleClickOnViews;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.PackageUtils;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.ViewConstant;
import daldatix.khataforbusiness.utility.VolleySingleton;
import daldatix.khataforbusiness.utility.compressImage.CommonUtils;
import daldatix.khataforbusiness.youtube.YoutubeDialogActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The interfaces let the fragments and bottom sheets opened here call back into this activity. The
 * overriding methods, such as someEvent, positiveInteraction, onFilterSelect,
 * onReportSuccessDownloadAndDeletedCustomer and onSuccessDelete, sit near the end of the class and
 * carry on the flow that opened the sheet.
 */
public class CustomerDetailsActivity extends CustomAppActivity implements TokenNumberFragment.onSomeEventListener, TransactionListFragment.Result,
        SelectAttatchmentBottomSheet.AttachmentInteraction, ShareBottomSheet.InteractionShare, ConfirmPasswordFragment.PasswordInteraction, ReminderBottomSheet.ReminderInteraction
        , DeleteCustomerProcessBottomSheet.Interaction, DeletingInterface, ReportFilterBottomSheet.ReportFilterInteraction {

    /**
     * Holds the moment the report date dialog was opened; settingDate sets it. The dialog's done
     * button refuses start or end dates after it.
     */
    public Date date;
    /**
     * Shared dd-MM-yyyy formatter in the English locale, created in onCreate. creditProcess,
     * debitProcess and the report date dialogs all parse and format through it, so day-first text
     * such as 05-03- followed by the year is the expected shape.
     */
    public SimpleDateFormat dateFormatter;
    public RelativeLayout relativeToolbar, serialNoLayout, transactionRelative;
    public RelativeLayout attatchRelativePlaceholder;
    public EditText amountEdit, remarkEdit;
    public TextView endTv;
    public Button creditBtn, debitBtn;
    public ImageView setAutoReminderImg, threeDotsMenu, serialNoImg, removeSerialNo, clearRemarkImg;
    public LinearLayout addLabelLinear;
    public CardView profilePicCard, firstLetterCard, floatingActionButton, upu_request, upiWhatsappIconIdsFloatNutton, recordAudioCard;
    public ImageView customerImage;
    public LinearLayout linearLayout, billLayoutLinear;
    public LinearLayout customerNotConnectedLinear;
    public RelativeLayout relativeLayoutProfileImage;
    public Activity activity;
    public ListView listView;
    public TextView customerNameTextView, customerMobileNumberTv, customerFirstLetter, amountTextView, amountTextBalance,
            serialNumber, labelCustomerTv, dateEdit;
    public TextView tvDisplayDate;
    public LinearLayout userAmountBalanceTextPayment;
    public TransactionAdapter transactionAdapter;
    public List<TransactionDetails> transactionDetailsList;
    public ProgressBar progressBar, progressBarTransaction;
    public CustomerDetails customerDetails;
    public ImageView bilImageCustDetailsImg;
    /**
     * date_time holds the last back date picked in datePicker, built without zero padding (day 5
     * of month 3 gives "5-3-" plus the year). sDates and eDates keep the report range last
     * confirmed in the date dialog, and onRequestPermissionsResult checks whether they are set to
     * choose which report dialog to reopen.
     */
    public String date_time = "", sDates, eDates;
    /**
     * Holds the reminder day from the auto-reminder response. It stays null until the server
     * returns a non-null "day", and alertDialogReminder fills its field from it.
     */
    public String reminderDayStr = null;
    /**
     * Absolute path the camera writes the bill photo to. It is saved in onSaveInstanceState and
     * restored in onRestoreInstanceState, so the camera result can still find the file if the
     * activity is recreated while the camera app is open.
     */
    public String currentPhotoPath = "";
    /**
     * reminderStatus mirrors the server's reminder switch. isCustomerDetailsUpdated and
     * isReminderStatusUpdated are handed to the caller by backToListCheck. isBillUploaded is true
     * while a picked bill image is waiting to be sent with the next saved transaction.
     */
    public boolean reminderStatus = false, isCustomerDetailsUpdated = false, isBillUploaded = false;
    /**
     * Resized bill image from the camera or gallery. Together with isBillUploaded, it makes
     * showMoneyDialog start uploadBillProcess and keep the success dialog non-cancelable until the
     * upload ends.
     */
    public Bitmap billBitmapImage = null;
    /**
     * Turns true once the label request returns 200 and controls whether the add_label item shows
     * in the toolbar popup.
     */
    public boolean showAddLabelMenu = false, isReminderStatusUpdated = false;
    /**
     * Report file type sent to the server as fileType. The format dialog overwrites it from its
     * radio buttons, and downloadPdfReportProcess forces PDF.
     */
    public int pdfOrExcel = TransactionReportType.PDF_REPORT.intValue;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    public ProgressDialog progressDialogForDeletingCustomer;
    /**
     * Request codes matched in onActivityResult for the camera and gallery bill pickers.
     */
    public final int REQUEST_CODE_CLICK_IMAGE_SD_CARD = 365;
    public final int PICK_FROM_GALLERY = 38;
    /**
     * Chooses the share target in sentPdfFileToMobileNumber and processDabitAndCreditAmountonUpi:
     * false means WhatsApp, true means WhatsApp Business. It is set just before each share flow,
     * including in the permission results for codes 999 and 1001.
     */
    public boolean forWhatsappBusiness;

    public VolleySingleton volleySingleton;
    /**
     * Set when the full transaction list fragment is opened. While it is non-null,
     * onActivityResult forwards every result to it first.
     */
    public Fragment transactionsFragment;
    public Context context;

    /**
     * Start and end dates parsed by the report date dialog's done button and compared against
     * date.
     */
    public Date dd1, dd2;

    /**
     * Item-click callback shape carrying the clicked view and its adapter position, for both taps
     * and long presses.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_details_new);
        // Entry animation; the exit paths use out_left and out_right to mirror it.
        overridePendingTransition(R.anim.in_left, R.anim.in_right);
        // The layout brings its own toolbar (relativeToolbar), so the framework action bar is
        // hidden.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        activity = this;
        context = this;
        // One request queue for this screen; every request built in this class is added through
        // it.
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        // The private app preferences hold the auth key, shop name, button captions, feature flags
        // such as UPI and audio input, and the report-opening choice.
        sharedPreferences = getApplicationContext().getSharedPreferences(
                KhataConstants.KHATA_SHARED_INSTANCE,
                Context.MODE_PRIVATE);
        // Customer id from the opening intent. It can be null, so each listener checks it with
        // validateWithStringNull before calling the server. Later methods read the same extra
        // again from getIntent().
        final String customerUid = getIntent().getStringExtra("UiD");
        bilImageCustDetailsImg = findViewById(R.id.bill_image_cust_details);
        clearRemarkImg = findViewById(R.id.clear_remark_img);
        // Clearing the remark also hides the clear icon at once; the text watcher would hide it as
        // well once the text is empty.
        clearRemarkImg.setOnClickListener(view -> {
            remarkEdit.setText("");
            clearRemarkImg.setVisibility(View.GONE);
        });
        ImageView customerDetailsVideoMemu = findViewById(R.id.customer_details_video_menu);
        relativeToolbar = findViewById(R.id.relative_toolbar);
        billLayoutLinear = findViewById(R.id.bill_linear_cust_details);
        ImageView calculatorImg = findViewById(R.id.calculator_img);
        customerMobileNumberTv = findViewById(R.id.cust_mobile_no_toolbar_tv);
        attatchRelativePlaceholder = findViewById(R.id.attatch_relative_placeholder);
        recordAudioCard = findViewById(R.id.record_audio_card);
        RelativeLayout attatchRelative = findViewById(R.id.attatch_relative);
        floatingActionButton = findViewById(R.id.share_pdf_fab);
        upiWhatsappIconIdsFloatNutton = findViewById(R.id.upi_whatsapp_icon_ids_tt);
        progressBarTransaction = findViewById(R.id.progress_transaction_cust_details);
        transactionRelative = findViewById(R.id.relative_transaction_list);


        // Attaching a bill needs both camera and storage-write permission. Without them, code 105
        // is requested, and onRequestPermissionsResult opens the attachment sheet only when the
        // first two results are granted.
        attatchRelative.setOnClickListener(v -> {
            if (PermissionUtils.isCameraPermissionGranted(getApplicationContext()) && PermissionUtils.isStorageWritePermissionGranted(getApplicationContext())) {
                openSelectTypeBottomSheet();
            } else
                requestPermissionsForStorageAndCamera(105);
        });


        // Without a stored auth key the user is sent to mobile verification. onCreate does not
        // return here, so the rest of the setup still runs.
        if (!StringHelper.validateWithStringNull(sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null))) {
            NavigationHelper.gotoMobileVerificationActivity(getApplicationContext());
        }
        // The mic button follows the use_audio_amount preference, which is off by default.
        if (sharedPreferences.getBoolean("use_audio_amount", false)) {
            recordAudioCard.setVisibility(View.VISIBLE);
        } else
            recordAudioCard.setVisibility(View.GONE);

        recordAudioCard.setOnClickListener(v -> recordAudioForAmount());
        ImageView transactionFragmentExpandImg = findViewById(R.id.transaction_fragment_expand);
        relativeLayoutProfileImage = findViewById(R.id.relative_profile_images);
        // Opens the full transaction list over the whole content area and adds it to the back
        // stack, so onBackPressed pops it before leaving the screen.
        transactionFragmentExpandImg.setOnClickListener(v -> {
            if (StringHelper.validateWithStringNull(customerUid)) {
                hideKeyboard();
                transactionsFragment = new TransactionListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("UiD", customerUid);
                transactionsFragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                fragmentTransaction
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(android.R.id.content, transactionsFragment)
                        .addToBackStack("FragmentTransaction").commit();
            }
        });
        LinearLayout selectBackDateLayout = findViewById(R.id.select_back_date_linear);
        addLabelLinear = findViewById(R.id.label_linear_layout);
        labelCustomerTv = findViewById(R.id.label_customer_tv);
        setAutoReminderImg = findViewById(R.id.set_auto_reminder_img);
        profilePicCard = findViewById(R.id.card_profile_img_cust_details);
        firstLetterCard = findViewById(R.id.card_first_name_letter);
        customerImage = findViewById(R.id.customer_image_cust_details);
        listView = findViewById(R.id.list_view_customer_transactions);
        ImageView backArrowCustImg = findViewById(R.id.back_arrow_cust_details);
        threeDotsMenu = findViewById(R.id.three_dots_menu_img);
        amountTextBalance = findViewById(R.id.user_amount_balance_text);
        userAmountBalanceTextPayment = findViewById(R.id.upi_whatsapp_icon_ids);
        // The UPI payment-request button shows only when UpiFeaturesConstent is true in
        // preferences.
        if (sharedPreferences.getBoolean("UpiFeaturesConstent", false)) {
            userAmountBalanceTextPayment.setVisibility(View.VISIBLE);
        } else
            userAmountBalanceTextPayment.setVisibility(View.GONE);

        progressBar = findViewById(R.id.progress_cust_details);
        linearLayout = findViewById(R.id.linear_main_cust_details);
        customerNotConnectedLinear = findViewById(R.id.linear_customer_not_connected);
        dateEdit = findViewById(R.id.date_details_edit_text);
        removeSerialNo = findViewById(R.id.remove_serial_no_img);
        customerFirstLetter = findViewById(R.id.customer_first_letter_tv);
        customerNameTextView = findViewById(R.id.customer_name_toolbar_tv);
        serialNoLayout = findViewById(R.id.relative_serial_lay);
        creditBtn = findViewById(R.id.credit_btn_cust_details);
        debitBtn = findViewById(R.id.debit_btn_cust_details);
        // Button captions can be renamed through the rightButton and leftButton preferences; the
        // layout text is used when no value is stored.
        creditBtn.setText(sharedPreferences.getString("rightButton", creditBtn.getText().toString()));
        debitBtn.setText(sharedPreferences.getString("leftButton", debitBtn.getText().toString()));
        amountEdit = findViewById(R.id.amount_details_edit_text);
        remarkEdit = findViewById(R.id.remark_details_edit_text);
        amountTextView = findViewById(R.id.user_amount_final);
        serialNumber = findViewById(R.id.serial_number);
        serialNoImg = findViewById(R.id.serial_no_img);
        ViewStub emptyView = findViewById(R.id.stub_cust_details);
        // The ListView shows this stub whenever its adapter is empty or not set.
        listView.setEmptyView(emptyView);
        ImageView downloadTransactionMenuImg = findViewById(R.id.download_transaction_menu_img);
        upu_request = findViewById(R.id.upi_whatsapp_icon_ids_tt);
        // The download icon opens report filters through menuPopupListener. The token area and its
        // remove icon both use removeTokenListner.
        downloadTransactionMenuImg.setOnClickListener(menuPopupListener);
        serialNoLayout.setOnClickListener(removeTokenListner);

        // Must exist before any credit, debit or report handler runs, because they all parse
        // through it.
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        // Shows the clear icon only while the remark has text. The other two callbacks are
        // required by TextWatcher and do nothing.
        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().length() > 0) {
                    clearRemarkImg.setVisibility(View.VISIBLE);
                } else {
                    clearRemarkImg.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // The back arrow returns to the caller without asking it to refresh its list.
        backArrowCustImg.setOnClickListener(view -> {
            backToListCheck(false);
            overridePendingTransition(R.anim.out_left, R.anim.out_right);
        });
        // Turns the shown balance into a plain amount for a UPI request by removing the rupee
        // constant, sign characters and spaces. For example, text built as INDIAN_RUPEE + "
        // +150.00" becomes "150.00". A balance shown as "0.00" is refused before any network call.
        userAmountBalanceTextPayment.setOnClickListener(v -> {
            FirebaseEvent.setFirebaseEvent("ViewType", "layout", "CLICK_UPI_PAYMENT_LINK", this.context);
            if (customerDetails != null) {
                String customurMobileNumber = customerDetails.getCustomerMobile();
                String custName = customerDetails.getCustomerName();
                String amount = amountTextView.getText().toString().replace(ViewConstant.INDIAN_RUPEE, "")
                        .replace("+", "").replace("-", "").replace(" ", "");
                if (amount.equals("0.00")) {
                    ToastHelper.showToastSmallLengthInCenter(getApplicationContext(), "Not allowed for zero payment request!");
                } else {
                    // An empty stored mobile blocks the request. Otherwise getMemberShipList
                    // checks the shop plan and, when it allows, shares the UPI link.
                    if (!customurMobileNumber.equalsIgnoreCase("")) {
                        getMemberShipList(customurMobileNumber, amount, custName);
                    } else {
                        ToastHelper.showToastSmallLengthInCenter(getApplicationContext(), "Please Add mobile number!");

                    }

                }

            }

        });
        LinearLayout sendPdfBtn = findViewById(R.id.send_transaction_pdf_linear);
        // Sends the full transaction PDF to the customer over WhatsApp, asking for storage
        // permission first if needed.
        sendPdfBtn.setOnClickListener(v -> {
            sharePdfOnMobileNumber();
        });
        serialNoImg.setOnClickListener(assignTokenNumberListner);
        selectBackDateLayout.setOnClickListener(chooseDateListener);
        // The reminder dialog needs loaded details and a mobile number. Before details load, the
        // tap is ignored.
        setAutoReminderImg.setOnClickListener(v -> {
            if (customerDetails != null) {
                if (StringHelper.isStringNotEmptyOrNotNull(customerDetails.getCustomerMobile())) {
                    if (StringHelper.validateWithStringNull(customerUid))
                        alertDialogReminder(customerUid);
                } else {
                    ToastHelper.showToastSmallLengthInCenter(getApplicationContext(), R.string.reminder_mobile_required);
                }
            }
        });
        removeSerialNo.setOnClickListener(removeTokenListner);
        creditBtn.setOnClickListener(creditListner);
        debitBtn.setOnClickListener(debitListner);
        customerDetailsVideoMemu.setOnClickListener(videoListener);
        addLabelLinear.setOnClickListener(view -> addLabelDialog(customerUid));
        // The calculator receives the current amount text; its answer comes back with request code
        // 59 in onActivityResult.
        calculatorImg.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), SimpleCalculatorActivity.class);
            intent.putExtra("amountToBeCalculated", amountEdit.getText().toString());
            startActivityForResult(intent, 59);
        });
        threeDotsMenu.setOnClickListener(v -> {
            if (StringHelper.validateWithStringNull(customerUid))
                openMenuPopupToolbar(v, customerUid);
        });
        // Both toolbar texts are disabled for a second so a double tap cannot open the edit screen
        // twice. editCustomerDetails also needs customerDetails to be loaded.
        customerNameTextView.setOnClickListener(view -> {
            DisableDoubleClickOnViews.disableForOneSec(customerNameTextView);
            DisableDoubleClickOnViews.disableForOneSec(customerMobileNumberTv);
            if (StringHelper.validateWithStringNull(customerUid))
                editCustomerDetails(customerUid);
        });
        relativeLayoutProfileImage.setOnClickListener(view -> {
            DisableDoubleClickOnViews.disableForOneSec(relativeLayoutProfileImage);
            if (StringHelper.validateWithStringNull(customerUid)) {
                editCustomerDetails(customerUid);
            }
        });
        // The reminder and label requests are queued before the customer-details request, but
        // their responses may arrive in any order. Each handler only touches its own views and
        // fields.
        if (StringHelper.validateWithStringNull(customerUid)) {
            getValuesForReminder(customerUid);
            getCustomerLabel(customerUid);
        }
        getAllCustomerDataWithProgressBar(customerUid);

        // Opens one transaction's explanation screen with its list position, so the result can
        // patch that row. setFlags replaces the flags set before it, so the intent carries
        // FLAG_ACTIVITY_CLEAR_TOP alone.
        listView.setOnItemClickListener((adapterView, view, position, l) -> {
            if (transactionDetailsList != null) {
                TransactionDetails transactionDetails = transactionDetailsList.get(position);
                Intent intent = new Intent(getApplicationContext(), TransactionListExplainationActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("txnId", transactionDetails.getTxnNumber());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, KhataConstants.TRANSACTION_LIST_FROM_CUSTOMER_DETAILS);
            }
        });


        // Installs the paging scroll listener that fetches transaction pages through getTxnValue.
        if (StringHelper.validateWithStringNull(customerUid)) {
            refreshList(customerUid);
        }

        // An empty VM policy drops the file-URI exposure check, which lets the camera and share
        // intents carry Uri.fromFile values. permitAll lets disk and network work run on the main
        // thread, such as the logo download in CreateQRCode, which is reached from a response
        // handler.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Focus starts in the amount field so an entry can be typed at once.
        amountEdit.requestFocus();
    }

    /**
     * Report filters need both storage read and write permission. Without them, code 96 is
     * requested, and a full grant opens the sheet.
     */
    public View.OnClickListener menuPopupListener = view -> {
        if (PermissionUtils.isStorageWritePermissionGranted(getApplicationContext()) && PermissionUtils.isStorageReadPermissionGranted(getApplicationContext())) {
            openReportFilterBottomSheet();
        } else {
            requestStorageReadAndWritePermissions(96);
        }
    };

    /**
     * Opens the back-date picker that fills dateEdit.
     */
    public View.OnClickListener chooseDateListener = view -> datePicker();

    /**
     * Records a credit. The amount must be non-empty and the date must not be later than today;
     * then creditProcess sends it.
     */
    public View.OnClickListener creditListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FirebaseEvent.setFirebaseEvent("ViewType", "dialog", "CREDIT_AT_CUST_DETAILS", context);
            FirebaseEvent.setFirebaseEvent("ViewType", "dialog", "TRANSACTION_COMMON_EVE", context);
            String amountStr = amountEdit.getText().toString();
            String remarkStr = remarkEdit.getText().toString();
            String dateEditextStr = dateEdit.getText().toString();
            // Only emptiness is checked here; the server receives the amount text as typed.
            if (!amountEdit.getText().toString().isEmpty()) {
                if (StringHelper.validateWithStringNull(dateEditextStr)) {
                    // Only a date that cannot be read or is later than today is refused
                    boolean isDateAllowed = true;
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                    SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                    Date currentDate = new Date();
                    Date currentTime = new Date();
                    String presentDate = simpleDateFormat.format(currentDate);
                    String currentSelectedTime = simpleTimeFormat.format(currentTime);
                    try {
                        // Today is formatted and parsed again so both dates fall at midnight and
                        // compare by day only. A picked day later than today is refused; the same
                        // day or an earlier one passes. If either parse throws, the flag keeps its
                        // true default and creditProcess still runs.
                        Date currentDate1 = simpleDateFormat.parse(presentDate);
                        Date selectedDate1 = simpleDateFormat.parse(dateEditextStr);
                        if (selectedDate1.before(currentDate1)) {
                            isDateAllowed = true;
                        } else if (selectedDate1.after(currentDate1)) {
                            isDateAllowed = false;
                        } else if (selectedDate1.equals(currentDate1)) {
                            isDateAllowed = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (isDateAllowed) {
                        creditProcess(amountStr, remarkStr, dateEditextStr);
                    } else {
                        Toast.makeText(context, "You cannot enter future date or time", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(context, getResources().getString(R.string.enter_a_valid_amount), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Records a debit with the same amount and date checks as creditListner.
     */
    public View.OnClickListener debitListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FirebaseEvent.setFirebaseEvent("ViewType", "dialog", "DEBIT_AT_CUST_DETAILS", context);
            FirebaseEvent.setFirebaseEvent("ViewType", "dialog", "TRANSACTION_COMMON_EVE", context);
            String amountStr = amountEdit.getText().toString();
            String remarkStr = remarkEdit.getText().toString();
            String dateEditextStr = dateEdit.getText().toString();
            if (!amountEdit.getText().toString().isEmpty()) {
                // The tap does nothing when the date text is null or the literal "null".
                if (dateEditextStr != null && !"null".equalsIgnoreCase(dateEditextStr)) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                    String presentDate = simpleDateFormat.format(new Date());
                    // Only a date that cannot be read or is later than today is refused
                    boolean isDateAllowed = true;
                    try {
                        // Same day-level comparison as in creditListner: a day later than today is
                        // refused, and a parse failure leaves the entry allowed.
                        Date currentDate1 = simpleDateFormat.parse(presentDate);
                        Date selectDate1 = simpleDateFormat.parse(dateEditextStr);
                        if (selectDate1.before(currentDate1)) {
                            isDateAllowed = true;
                        } else if (selectDate1.after(currentDate1)) {
                            isDateAllowed = false;
                        } else if (selectDate1.equals(currentDate1)) {
                            isDateAllowed = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (isDateAllowed) {
                        debitProcess(amountStr, remarkStr, dateEditextStr);
                    } else {
                        Toast.makeText(context, "You cannot enter future date or time", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(context, getResources().getString(R.string.enter_a_valid_amount), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Hides the soft keyboard for the focused view. It does nothing if no view has focus or the
     * input service is unavailable.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                CustomerDetailsActivity.this.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (getWindow().getCurrentFocus() != null && inputManager != null) {
            inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        }
    }

    // Static forwarders for the label dialog's button listeners (SaveClickListener, CancelClickListener).
    public static void hideKeyboardFor(CustomerDetailsActivity activity) {
        // Static bridge so code holding only an activity reference can close its keyboard.
        activity.hideKeyboard();
    }

    public static void runSetLabel(CustomerDetailsActivity activity, String customerUid, String label, AlertDialog alertDialog) {
        // Static bridge to the private label request, passing the same arguments through.
        activity.setLabelForCustomer(customerUid, label, alertDialog);
    }

    /**
     * Forces the keyboard open against the main layout's window, just before the label dialog is
     * built.
     */
    private void openKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.toggleSoftInputFromWindow(linearLayout.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Opens TokenNumberFragment; the token typed there comes back through someEvent.
     */
    public View.OnClickListener assignTokenNumberListner = v -> dialogForSearialNo();

    /**
     * Plays two help videos in YoutubeDialogActivity, passed in as a list of ids.
     */
    public View.OnClickListener videoListener = v -> {
        ArrayList<String> videoIdList = new ArrayList<>();
        videoIdList.add("bGuSpFOhOzM");
        videoIdList.add("7-kbneMjzjQ");
        Intent intent = new Intent(getApplicationContext(), YoutubeDialogActivity.class);
        intent.putStringArrayListExtra("videoIdList", videoIdList);
        startActivity(intent);
    };

    /**
     * Both the token area and its remove icon ask for confirmation before removing the token.
     */
    public View.OnClickListener removeTokenListner = v -> removeDialog();

    /**
     * Starts free-form speech recognition in the device locale; the result returns with code 845.
     * If no recognizer can be started, the catch shows a not-supported toast instead.
     */
    private void recordAudioForAmount() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak a number");
        try {
            startActivityForResult(intent, 845);
        } catch (Exception e) {
            ToastHelper.showToastLongLengthAtBottom(getApplicationContext(), "Sorry your device doesn't support audio recording feature.");
        }
    }

    /**
     * Sets the toolbar name and uses its first character for the avatar letter, so a name starting
     * with "K" shows "K". An empty name clears only the name text and leaves the previous letter.
     */
    private void setCustomerNameOnLayout(String name) {
        if (StringHelper.validateWithStringNull(name)) {
            customerFirstLetter.setText("" + name.substring(0, 1));
            customerNameTextView.setText(name);
        } else {
            customerNameTextView.setText("");
        }
    }

    /**
     * Builds the add-or-edit label dialog. An existing label fills the field with the cursor at
     * its end and switches the title and button text to the edit wording.
     */
    private void addLabelDialog(String customerUid) {
        openKeyboard();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = getLayoutInflater().inflate(R.layout.add_label_dialog_layout, null);
        builder.setView(dialogView);
        TextView labelMessageTv = dialogView.findViewById(R.id.label_customer_message_dialog_tv);
        TextView labelTitleTv = dialogView.findViewById(R.id.label_customer_title_dialog_tv);
        EditText labelEdt = dialogView.findViewById(R.id.label_dialog_edt);
        String currentLabel = labelCustomerTv.getText().toString().trim();
        String positiveButtonText;
        if (StringHelper.validateWithStringNull(currentLabel) && !currentLabel.isEmpty()) {
            labelEdt.setText("" + currentLabel);
            labelEdt.setSelection(currentLabel.length());
            labelTitleTv.setText(getResources().getString(R.string.edit_label_desc_txt));
            labelMessageTv.setVisibility(View.GONE);
            positiveButtonText = getResources().getString(R.string.edit_label_btn_txt);
        } else {
            labelTitleTv.setText(getResources().getString(R.string.add_label_desc_txt));
            positiveButtonText = getResources().getString(R.string.add_label_btn_txt);
        }
        labelEdt.requestFocus();
        // Null listeners keep both buttons in place; the positive one gets its real listener once
        // the dialog is shown.
        builder.setPositiveButton(positiveButtonText, null).setNegativeButton(getResources().getString(R.string.cancel1), null);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> {
            // The positive button is wired here so that the dialog stays open until the label is saved
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(view -> {
                String label = labelEdt.getText().toString().trim();
                // A blank label is ignored and the dialog stays open.
                if (StringHelper.validateWithStringNull(label) && !label.isEmpty()) {
                    hideKeyboard();
                    setLabelForCustomer(customerUid, label, dialog);
                }
            });
        });
        dialog.show();
        // Button colours are set after show() because getButton returns null until the dialog has
        // been shown.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.logocolor));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.logocolor));
    }

    /**
     * PUTs the label for this one customer, whose id is sent as a one-element customer_unique_ids
     * array. On 200 the label dialog closes and the label row shows the new text. On a network
     * error the dialog closes with no change, and other status codes leave it open.
     */
    private void setLabelForCustomer(String customerUid, String label, AlertDialog alertDialog) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getResources().getString(R.string.process));
        progressDialog.show();
        JSONArray customerIds = new JSONArray();
        customerIds.put(customerUid);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("label", label);
            jsonObject.put("customer_unique_ids", customerIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(
                Request.Method.PUT,
                ServiceApi.SET_CUSTOMER_LABEL,
                jsonObject,
                customResponse -> {
                    progressDialog.dismiss();
                    showApiError(customResponse);
                    try {
                        if ("200".equals(customResponse.getString("statusCode"))) {
                            alertDialog.dismiss();
                            labelCustomerTv.setText("" + label);
                            addLabelLinear.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(), customResponse.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    progressDialog.dismiss();
                    alertDialog.dismiss();
                    showServerError(error);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null,
                        null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Confirms activation or deactivation. The state goes to the server as given, 1 to activate
     * and 3 to deactivate; any other value closes the dialog with no request.
     */
    private void alertDialog(String textStr, int state, String uId) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getResources().getString(R.string.would_u1) + " " + textStr + " " + getResources().getString(R.string.thiscustomer));

        alertDialogBuilder.setPositiveButton(R.string.yes1,
                (arg0, arg1) -> {
                    switch (state) {
                        case 1:
                            // Activate
                            deleteAndDeactivateCustomer(1, uId);
                            break;
                        case 3:
                            // Deactivate
                            deleteAndDeactivateCustomer(3, uId);
                            break;
                        default:
                            break;
                    }

                });

        alertDialogBuilder.setNegativeButton(R.string.no,
                NoOpDialogClickListener.instance);
        alertDialogBuilder.show();
    }

    /**
     * Hides the content and toolbar behind the spinner, then fetches; the success handler in
     * getCustomerData shows them again. A null or invalid id leaves the screen unchanged.
     */
    private void getAllCustomerDataWithProgressBar(String uId) {
        if (StringHelper.validateWithStringNull(uId)) {
            progressBar.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);
            relativeToolbar.setVisibility(View.GONE);
            getCustomerData(uId);
        }
    }

    /**
     * GETs the customer by uid. A 200 with data fills the views. A network error hides the menu,
     * spinner and content and shows the not-connected panel, and a 401 is also passed to
     * showServerError.
     */
    private void getCustomerData(String customerUniqueId) {
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.addParameter("uid", customerUniqueId);
        customUrlBuilder.setUrl(ServiceApi.CUSTOMER_DETAILS_BY_UID);
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                customUrlBuilder.getUrlWithParams(),
                null,
                customresponse -> {
                    showApiError(customresponse);
                    try {
                        if ("200".equals(customresponse.getString("statusCode")) && !customresponse.isNull("data")) {
                            setValuesForCustomerData(customresponse.getJSONObject("data"));
                            progressBar.setVisibility(View.GONE);
                            linearLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                    }
                },
                error -> {
                    threeDotsMenu.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.GONE);
                    customerNotConnectedLinear.setVisibility(View.VISIBLE);
                    showServerError(error);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null,
                        null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * GETs the customer's labels and shows only the first one. Any 200 enables the add-label menu
     * item, even when the label is null and the label row stays hidden.
     */
    private void getCustomerLabel(final String cust_unique_id) {
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.GET_CUSTOMER_LABEL);
        customUrlBuilder.addParameter("cust_unique_id", cust_unique_id + "");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                customUrlBuilder.getUrlWithParams(),
                null,
                customresponse -> {
                    showApiError(customresponse);
                    try {
                        if ("200".equals(
                                customresponse.getString("statusCode"))) {
                            showAddLabelMenu = true;
                            JSONObject jsonObject = customresponse.getJSONObject("data");
                            if (!jsonObject.isNull("label")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("label");
                                String customerLabel = jsonArray.getString(0);
                                addLabelLinear.setVisibility(View.VISIBLE);
                                labelCustomerTv.setText("" + customerLabel);
                            } else {
                                addLabelLinear.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    addLabelLinear.setVisibility(View.GONE);
                    showServerError(error);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null,
                        null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Rebuilds customerDetails from the response. name, mobileNo, amount, tokenNo, relationState,
     * address, email and joiningDate are read with getString or getInt, which throw when a key is
     * absent. The catch then skips every view update below. profile_image_url and
     * customerCategoryId are optional.
     */
    private void setValuesForCustomerData(JSONObject jsonObject) {
        try {
            customerDetails = new CustomerDetails();
            if (jsonObject.has("profile_image_url")) {
                customerDetails.setCustomerProfileImage(jsonObject.getString("profile_image_url"));
            }
            customerDetails.setCustomerName(jsonObject.getString("name"));
            customerDetails.setCustomerMobile(jsonObject.getString("mobileNo"));
            customerDetails.setAmount(jsonObject.getString("amount"));
            customerDetails.setTokenNumber(jsonObject.getString("tokenNo"));
            customerDetails.setRelationState(jsonObject.getInt("relationState"));
            customerDetails.setCustomerAddess(jsonObject.getString("address"));
            customerDetails.setCustomerEmailAddress(jsonObject.getString("email"));
            customerDetails.setJoinDate(jsonObject.getString("joiningDate"));
            if (jsonObject.has("customerCategoryId")) {
                customerDetails.setCustomerBusinessCategory(jsonObject.getString("customerCategoryId"));
            }
            threeDotsMenu.setVisibility(View.VISIBLE);
            relativeToolbar.setVisibility(View.VISIBLE);

            if (customerDetails != null) {
                String image = customerDetails.getCustomerProfileImage();
                String customerName = customerDetails.getCustomerName();
                String tokenNumber = customerDetails.getTokenNumber();
                String mobileNumber = customerDetails.getCustomerMobile();
                String amount = customerDetails.getAmount();
                if (StringHelper.validateWithStringNull(image)) {
                    profilePicCard.setVisibility(View.VISIBLE);
                    firstLetterCard.setVisibility(View.GONE);
                    loadImage(image, customerImage);
                } else {
                    profilePicCard.setVisibility(View.GONE);
                    firstLetterCard.setVisibility(View.VISIBLE);
                }
                relativeToolbar.setVisibility(View.VISIBLE);
                // A token hides the assign icon and shows the token row; no token shows the assign
                // icon instead.
                if (StringHelper.validateWithStringNull(tokenNumber)) {
                    serialNoLayout.setVisibility(View.VISIBLE);
                    serialNumber.setText(tokenNumber);
                    serialNoImg.setVisibility(View.GONE);
                } else {
                    serialNoLayout.setVisibility(View.GONE);
                    serialNoImg.setVisibility(View.VISIBLE);
                }
                setCustomerNameOnLayout(customerName);
                setMobileNumberOnLayout(mobileNumber);
                // The UPI button hides only for the exact text "0.00"; another zero spelling such
                // as "0" keeps it visible.
                if (amount.equals("0.00")) {
                    upu_request.setVisibility(View.GONE);
                } else {
                    upu_request.setVisibility(View.VISIBLE);
                }
                if (StringHelper.validateWithStringNull(amount)) {
                    // The balance is shown by its sign. "0.00" shows the balance label. "150.00"
                    // shows INDIAN_RUPEE + " +150.00" in green with the credit label, and
                    // "-150.00" shows INDIAN_RUPEE + " -150.00" in red with the debit label. A
                    // non-numeric amount throws and the outer catch swallows it.
                    if (Double.parseDouble(amount) >= 0) {
                        if (Double.parseDouble(amount) == 0) {
                            amountTextView.setText(ViewConstant.INDIAN_RUPEE + " " + amount);
                            amountTextBalance.setText("" + getResources().getString(R.string.balance));
                            amountTextView.setTextColor(getResources().getColor(R.color.green_credit));
                            amountTextBalance.setTextColor(getResources().getColor(R.color.black_87));
                        } else {
                            amountTextView.setText(ViewConstant.INDIAN_RUPEE + " +" + amount);
                            amountTextView.setTextColor(getResources().getColor(R.color.green_credit));
                            amountTextBalance.setText("" + getResources().getString(R.string.credit));
                            amountTextBalance.setTextColor(getResources().getColor(R.color.green_credit));
                        }
                    } else {
                        amountTextView.setText(ViewConstant.INDIAN_RUPEE + " " + amount);
                        amountTextView.setTextColor(getResources().getColor(R.color.lapp_red));
                        amountTextBalance.setText("" + getResources().getString(R.string.debit));
                        amountTextBalance.setTextColor(getResources().getColor(R.color.lapp_red));
                    }
                    amountTextView.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setMobileNumberOnLayout(String mobileNumber) {
        // Hides the number when it is null, empty or the literal "null". equalsIgnoreCase is
        // called on the constant, so a null argument does not throw.
        if (!("null".equalsIgnoreCase(mobileNumber)) && mobileNumber != null && !mobileNumber.isEmpty()) {
            customerMobileNumberTv.setText("" + mobileNumber);
            customerMobileNumberTv.setVisibility(View.VISIBLE);
        } else {
            customerMobileNumberTv.setVisibility(View.GONE);

        }
    }

    /**
     * Writes the bundled share image as a JPEG at quality 30 to img1.jpg in the external storage
     * root, replacing the previous copy. The returned File points at that path even if the write
     * failed.
     */
    private File getFileForShareImage() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_kb_image);
        File sdcard = Environment.getExternalStorageDirectory();
        File dir = sdcard;
        File f = new File(dir, "img1.jpg");
        try (FileOutputStream fos = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String imagePath = dir.getAbsolutePath() + "/" + "img1" + ".jpg";
        File file = new File(imagePath);
        return file;
    }

    private void shareDirectlyOnWhatsapp(String mobileNumber) {
        if (PackageUtils.isPackageAvailableOrNot(PackageUtils.WHATSAPP_PACKAGE_NAME, getApplicationContext())) {
            File file = getFileForShareImage();
            Intent share = new Intent(Intent.ACTION_MAIN);
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            if (StringHelper.validateWithStringNull(mobileNumber) && !mobileNumber.isEmpty()) {
                share.putExtra("jid", ("+91" + mobileNumber).replace("+", "").replace(" ", "") + "@s.whatsapp.net");
            }
            share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.download_txt));
            share.setAction("android.intent.action.SEND");
            share.setPackage(PackageUtils.WHATSAPP_PACKAGE_NAME);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.setType("image/png");
            startActivity(Intent.createChooser(share, "Share Via..."));
        } else {
            shareWithoutImage();
        }
    }

    /**
     * Creates a uniquely named temp JPEG in the app's own Pictures folder and records its path in
     * currentPhotoPath for the camera result.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File image = File.createTempFile("Khata_Bill" + timeStamp + "_", ".jpg",
                getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Sends a credit entry. The button stays disabled and a non-cancelable dialog stays up until
     * the server answers, so repeated taps cannot submit the same entry twice.
     */
    private void creditProcess(final String amount, final String remark, String transactionTimeSpecified) {
        final Button creditButton = creditBtn;
        creditButton.setEnabled(false);
        final ProgressDialog progressDialog = new ProgressDialog(CustomerDetailsActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.process));
        progressDialog.setCancelable(false);
        progressDialog.show();

        String time = "";
        SimpleDateFormat simpleTimeFormat = null;
        try {
            simpleTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            Date currentTime = new Date();
            time = simpleTimeFormat.format(currentTime);
        } catch (Exception e) {

        }

        // A date equal to today blanks both parts, so transaction_time becomes a single space. A
        // back date is sent with the current clock time, for example 05-03- plus the year, then "
        // 14:05:09". If parsing fails, the raw date text is sent with the time.
        try {
            Date selectedDate = dateFormatter.parse(transactionTimeSpecified);
            String presentDate = dateFormatter.format(new Date());
            Date currentDate1 = dateFormatter.parse(presentDate);
            if (selectedDate.equals(currentDate1)) {
                transactionTimeSpecified = "";
                time = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject debitJsonObject = new JSONObject();
        try {
            debitJsonObject.put("amount", amount);
            debitJsonObject.put("uid", getIntent().getStringExtra("UiD"));
            debitJsonObject.put("remark", remark);
            debitJsonObject.put("transaction_time", transactionTimeSpecified + " " + time);
            Log.d("valueForAmount", "credit"+debitJsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The credit body is PUT to the ServiceApi.DEBIT endpoint. A 200 clears the amount, remark
        // and date even when data is absent. When data is present, setCreditDebitResponse also
        // updates the balance and the list.
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(
                Request.Method.PUT,
                ServiceApi.DEBIT,
                debitJsonObject,
                response -> {
                    creditButton.setEnabled(true);
                    showApiError(response);
                    progressDialog.dismiss();
                    String checkResponseType;
                    try {
                        checkResponseType = response.getString("statusCode");
                        if ("200".equals(checkResponseType)) {
                            if (!response.isNull("data")) {
                                JSONObject jsonObject = response.getJSONObject("data");
                                setCreditDebitResponse(jsonObject, getIntent().getStringExtra("UiD"));
                            }
                            amountEdit.setText("");
                            remarkEdit.setText("");
                            dateEdit.setText(getResources().getString(R.string.set_back_date_text));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> {
            creditButton.setEnabled(true);
            progressDialog.dismiss();
            showServerError(error);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null,
                        null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        // Zero retries, so Volley never resends this PUT after a failure or timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, 0,
                0.0F));

        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Sends a debit entry with the same date and time rules as creditProcess; the body is PUT to
     * the ServiceApi.CREDIT endpoint. The inputs are reset only through setCreditDebitResponse,
     * which runs on a 200 with data.
     */
    private void debitProcess(final String amount, final String remark, String transactionTimeSpecified) {
        debitBtn.setEnabled(false);
        final ProgressDialog progressDialog = new ProgressDialog(CustomerDetailsActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.process));
        progressDialog.setCancelable(false);
        progressDialog.show();
        JSONObject creditJsonObject = new JSONObject();
        String time = "";
        try {
            Date currentTime = new Date();
            time = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(currentTime);
            Log.d("backDateDebit123=", transactionTimeSpecified + "  time " + time);
        } catch (Exception e) {

        }

        try {
            Date selectedDate = dateFormatter.parse(transactionTimeSpecified);
            String presentDate = dateFormatter.format(new Date());
            Date currentDate1 = dateFormatter.parse(presentDate);
            if (selectedDate.equals(currentDate1)) {
                transactionTimeSpecified = "";
                time = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            creditJsonObject.put("uid", getIntent().getStringExtra("UiD"));
            creditJsonObject.put("amount", amount);
            creditJsonObject.put("remark", remark);
            creditJsonObject.put("transaction_time", transactionTimeSpecified + " " + time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(
                Request.Method.PUT,
                ServiceApi.CREDIT,
                creditJsonObject,
                response -> {
                    debitBtn.setEnabled(true);
                    progressDialog.dismiss();
                    showApiError(response);
                    try {
                        // Only a 200 with data changes the screen; any other answer leaves the
                        // typed entry in place.
                        if ("200".equals(response.getString("statusCode")) && !response.isNull("data")) {
                            setCreditDebitResponse(response.getJSONObject("data"), getIntent().getStringExtra("UiD"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> {
            progressDialog.dismiss();
            debitBtn.setEnabled(true);
            showServerError(error);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null,
                        null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        // No retries, as for the credit request.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, 0,
                0.0F));

        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Shared success path for credit and debit: it clears the inputs, shows the new balance,
     * resets the transaction list and then shows the success dialog. The two try blocks are
     * separate so an absent balance does not stop the dialog, and an absent amount or
     * transactionNo does not undo the balance update.
     */
    private void setCreditDebitResponse(JSONObject jsonObject, String customerUniqueId) {
        amountEdit.setText(null);
        remarkEdit.setText(null);
        dateEdit.setText(getResources().getString(R.string.set_back_date_text));
        amountEdit.requestFocus();
        Log.d("debitCreditResponse", "" + jsonObject);
        try {
            // current_balance arrives as signed text such as "-150.00"; a zero balance hides the
            // UPI request button before setAmountOnTextView formats it.
            String currentBalance = jsonObject.getString("current_balance");
            if (Double.parseDouble(currentBalance) == 0) {
                upu_request.setVisibility(View.GONE);
            } else {
                upu_request.setVisibility(View.VISIBLE);
            }
            setAmountOnTextView(currentBalance);
            refreshList(customerUniqueId);
        } catch (Exception e) {

        }
        try {
            String amount = jsonObject.getString("amount");
            String transactionId = jsonObject.getString("transactionNo");
            showMoneyDialog(amount, transactionId, customerUniqueId);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Captures the current moment; the report dialog compares picked dates against it.
     */
    private void settingDate() {
        date = new Date();  // get the current date/time
    }

    /**
     * Writes today as dd-MM-yyyy into both report date fields, padding a day or month below 10
     * with a zero; day 5 of month 3 gives "05-03-" plus the year. The last two branches build the
     * same text, so every case ends with two-digit day and month.
     */
    private void settingDefaultDate() {
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        mMonth = mMonth + 1;
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        if (mDay < 10 && mMonth < 10) {  // what to do if the current day is single digit
            tvDisplayDate.setText(new StringBuilder().append("0" + mDay).append("-").append("0" + mMonth).append
                    ("-").append(mYear));
        } else if (mDay < 10 && mMonth >= 10) {
            tvDisplayDate.setText(new StringBuilder().append("0" + mDay).append("-").append(mMonth).append("-")
                    .append(mYear));
        } else if (mDay >= 10 && mMonth < 10) {   // what to do if the month is single digit
            tvDisplayDate.setText(new StringBuilder().append(mDay).append("-").append("0" + mMonth).append("-")
                    .append(mYear));
        } else if (mDay > 10 && mMonth > 10) {
            tvDisplayDate.setText(new StringBuilder().append(mDay).append("-").append(mMonth).append("-").append
                    (mYear));
        } else {
            tvDisplayDate.setText(new StringBuilder().append(mDay).append("-").append(mMonth).append("-").append
                    (mYear));
        }
        if (mDay < 10 && mMonth < 10) {  // what to do if the current day is single digit
            endTv.setText(new StringBuilder().append("0" + mDay).append("-").append("0" + mMonth).append("-")
                    .append(mYear));
        } else if (mDay < 10 && mMonth >= 10) {
            endTv.setText(new StringBuilder().append("0" + mDay).append("-").append(mMonth).append("-")
                    .append(mYear));
        } else if (mDay >= 10 && mMonth < 10) {   // what to do if the month is single digit
            endTv.setText(new StringBuilder().append(mDay).append("-").append("0" + mMonth).append("-").append(mYear));
        } else if (mDay > 10 && mMonth > 10) {
            endTv.setText(new StringBuilder().append(mDay).append("-").append(mMonth).append("-").append(mYear));
        } else {
            endTv.setText(new StringBuilder().append(mDay).append("-").append(mMonth).append("-").append(mYear));
        }
    }

    /**
     * Each date field opens a picker that starts at today and cannot go past it, and writes the
     * pick back through dateFormatter.
     */
    private void addListenerOnButton() {
        tvDisplayDate.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            DatePickerDialog datePickerDialog = new DatePickerDialog(activity, (datePicker, year, month, day) -> {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);
                tvDisplayDate.setText((dateFormatter.format(calendar.getTime())));
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            // Days later than today cannot be chosen in the picker itself.
            datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
            datePickerDialog.show();
        });
        endTv.setOnClickListener(view -> {
            Calendar c = Calendar.getInstance();
            DatePickerDialog datePickerDialog = new DatePickerDialog(activity, (datePicker, year, month, day) -> {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);
                endTv.setText((dateFormatter.format(calendar.getTime())));
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
            datePickerDialog.show();
        });
    }

    /**
     * Inflates the same menu the toolbar popup uses; the framework action bar that would show it
     * is hidden in onCreate.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activate_deactivate_menu, menu);
        return true;
    }

    /**
     * Asks for the permission set from PermissionUtils.permissions(); the result handler reads the
     * first two grant results for each code.
     */
    private void requestStorageReadAndWritePermissions(final int requestNumber) {
        ActivityCompat.requestPermissions(CustomerDetailsActivity.this, PermissionUtils.permissions(), requestNumber);
    }

    /**
     * Confirms removal of the shown token; the request is sent only when the token text is
     * non-empty.
     */
    private void removeDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setMessage(getResources().getString(R.string.remove_dialog) + " " + serialNumber.getText().toString().trim());
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.no), NoOpDialogClickListener.instance);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String token = serialNumber.getText().toString().trim();
                if (StringHelper.validateWithStringNull(token)) {
                    removeTokenRequest(token);
                }
            }
        });
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black_with_opacity));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black_with_opacity));

    }

    private void gotoPermissionSettings() {
        try {
            Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(settingsIntent);
        } catch (Exception e) {

        }
    }

    /**
     * POSTs the token with assign=false to free it. Only a 200 with data clears the token views;
     * errors leave them as they were.
     */
    private void removeTokenRequest(String token) {
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", "" + getResources().getString(R.string.process), true);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", getIntent().getStringExtra("UiD"));
            jsonObject.put("tokenNo", token.trim());
            jsonObject.put("assign", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                ServiceApi.REMOVE_TOKEN,
                jsonObject,
                customResponse -> {
                    showApiError(customResponse);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    String result;
                    try {
                        result = customResponse.getString("statusCode");
                        if ("200".equals(result) && !customResponse.isNull("data")) {
                            setRemoveNumber();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    showServerError(error);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null,
                        null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, 0,
                0.0F));
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Resets the token views to the unassigned state and clears the token in customerDetails, so
     * backToListCheck returns a null token.
     */
    private void setRemoveNumber() {
        serialNoImg.setVisibility(View.VISIBLE);
        removeSerialNo.setVisibility(View.GONE);
        serialNoLayout.setVisibility(View.GONE);
        if (customerDetails != null) {
            customerDetails.setTokenNumber(null);
        }
    }

    /**
     * Downloads the report PDF into the app's KhataReports/pdf folder and blocks while doing so;
     * it is called from DownloadPdfTask.doInBackground. The file name joins the shop name,
     * customer name, today in dd-MMM-yyyy form and " Transactions Report.pdf", and an absent shop
     * name prints as "null". An existing file is truncated by FileOutputStream and rewritten.
     */
    private File downloadFileToPackageFolder(String importUrl) {
        File file = null;
        try {
            final URL url = new URL(importUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            urlConnection.connect();
            File docsFolder = new File(getExternalFilesDir("KhataReports"), "pdf");
            if (!docsFolder.exists()) {
                docsFolder.mkdirs();
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            String date = simpleDateFormat.format(new Date());
            // customerDetails must be loaded. If it is null, the exception is caught and null is
            // returned before the report file is created.
            String fileName = sharedPreferences.getString(SharedPreferencesConstant.SHOPNAME, null)
                    + " " + customerDetails.getCustomerName() + " " + date + " Transactions Report.pdf";
            file = new File(docsFolder, fileName);
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
            //Read Bytes and Write on the file
            try (FileOutputStream outputStream = new FileOutputStream(file);
                 InputStream is = urlConnection.getInputStream()) {
                // Copies the body in 1 MB chunks until read signals the end of the stream.
                byte[] buffer = new byte[1024 * 1024];
                int bufferLength;

                while ((bufferLength = is.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bufferLength);
                }
            } finally {
                urlConnection.disconnect();
            }

        } catch (Exception e) {
            // A failure after the file was created still returns that File, possibly partly
            // written; a failure before that returns null.
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Downloads a report off the main thread behind a progress dialog, then hands the file to
     * sentPdfFileToMobileNumber with the customer's mobile. A null file shows a toast instead.
     */
    public class DownloadPdfTask extends AsyncTask<String, Void, File> {


        public String url;
        public ProgressDialog progressDialog;

        public DownloadPdfTask(String url) {
            this.url = url;
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(getString(R.string.just_a_min_text_pb));
            progressDialog.show();
        }

        @Override
        public File doInBackground(String... strings) {
            File file = null;
            file = downloadFileToPackageFolder(url);
            return file;
        }

        @Override
        public void onPostExecute(File file) {
            progressDialog.dismiss();
            if (file != null) {
                sentPdfFileToMobileNumber(file, customerDetails != null ?
                        customerDetails.getCustomerMobile() : null);
            } else {
                Toast.makeText(getApplicationContext(), "Unable to share to whatsapp", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uses the framework FragmentManager because TokenNumberFragment is shown through it; the
     * chosen token returns through someEvent.
     */
    private void dialogForSearialNo() {
        android.app.FragmentManager fm = getFragmentManager();
        TokenNumberFragment dialog = new TokenNumberFragment();
        dialog.show(fm, "token");
    }


    /**
     * Sends a PDF to one chat in WhatsApp or WhatsApp Business, chosen by forWhatsappBusiness. The
     * jid is built as in shareDirectlyOnWhatsapp. The Uri comes from getUriFromFile, so devices
     * above API 23 get a FileProvider content Uri.
     */
    private void sentPdfFileToMobileNumber(File file, String mobileNumber) {
        Uri uri;
        uri = getUriFromFile(file);
        Log.d("valueForAmount", "##########xcvxvxc::"+uri.getPath().toString());
        Intent sendIntent = new Intent(Intent.ACTION_MAIN);
        if (StringHelper.isStringNotEmptyOrNotNull(mobileNumber)) {
            sendIntent.putExtra("jid", ("+91" + mobileNumber).replace("+", "").replace(" ", "") + "@s.whatsapp.net");
        }

        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        if (forWhatsappBusiness) {
            FirebaseEvent.setFirebaseEvent("ViewType", "button", "PDF_SHARE_WHATSAPP_BUSINESS", this.context);
            sendIntent.setPackage(PackageUtils.WHATSAPP_BUSINESS_PACKAGE_NAME);
        } else {
            FirebaseEvent.setFirebaseEvent("ViewType", "button", "PDF_SHARE_WHATSAPP", this.context);
            sendIntent.setPackage(PackageUtils.WHATSAPP_PACKAGE_NAME);
        }
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.setType("pdf/*");
        startActivity(Intent.createChooser(sendIntent, "Share Via..."));
    }

    /**
     * Handles each result this screen asks for. An open transaction-list fragment sees the result
     * first. Then the request code picks the branch: 24 edit customer, PICK_FROM_GALLERY gallery
     * bill, 845 speech, 59 calculator, 85 auto reminder, REQUEST_CODE_CLICK_IMAGE_SD_CARD camera
     * bill, and the transaction explanation code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (transactionsFragment != null)
            transactionsFragment.onActivityResult(requestCode, resultCode, data);
        Log.d("activityResult", requestCode + "  data " + data);
        String customerUid = getIntent().getStringExtra("UiD");
        if (requestCode == 24) {
            if (resultCode == RESULT_OK && (data != null) && (data.getExtras() != null)) {
                // The profile-image and details flags are independent in the same result, so both
                // blocks can apply.
                if (data.getExtras().getBoolean("isProfileUploaded") && (customerDetails != null)) {
                    String profileImage = data.getStringExtra("profileImage");
                    if (StringHelper.validateWithStringNull(profileImage)) {
                        customerDetails.setCustomerProfileImage(profileImage);
                        customerImage.setImageBitmap(null);
                        profilePicCard.setVisibility(View.VISIBLE);
                        firstLetterCard.setVisibility(View.GONE);
                        loadImage(profileImage, customerImage);
                    }
                }
                // Marks the customer as updated so backToListCheck tells the caller. Every edited
                // field is copied into customerDetails before the toolbar texts are refreshed.
                if (data.getExtras().getBoolean(KhataConstants.CUSTOMER_DETAILS_UPDATED)) {
                    isCustomerDetailsUpdated = true;
                    String mobileNumber = data.getStringExtra("mobileNumber");
                    String categoryId = data.getStringExtra("customerCategoryId");
                    String customerEmail = data.getStringExtra("customerEmail");
                    String customerAddress = data.getStringExtra("customerAddress");
                    String customerName = data.getStringExtra("customerName");
                    if (customerDetails != null) {
                        customerDetails.setCustomerMobile(mobileNumber);
                        customerDetails.setCustomerAddess(customerAddress);
                        customerDetails.setCustomerBusinessCategory(categoryId);
                        customerDetails.setCustomerName(customerName);
                        customerDetails.setCustomerEmailAddress(customerEmail);
                    }
                    setCustomerNameOnLayout(customerName);
                    setMobileNumberOnLayout(mobileNumber);
                }
            }
        } else if (requestCode == PICK_FROM_GALLERY) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    final Uri path = data.getData();
                    if (path != null) {
                        // Resolves the picked Uri to a file path through the MediaStore DATA
                        // column and decodes it as ARGB_8888. The bitmap goes through
                        // CommonUtils.getResizedBitmap with a limit of 2000 and is shown in the
                        // bill preview. isBillUploaded is set so the next saved transaction
                        // uploads it, and an empty path shows the try-again toast.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(path, filePathColumn, null, null, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                String picturePath = cursor.getString(columnIndex);
                                try {
                                    if (picturePath != null && picturePath.length() > 0) {
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                        billBitmapImage = BitmapFactory.decodeFile(picturePath, options);
                                        if (billBitmapImage != null) {
                                            billBitmapImage = CommonUtils.getResizedBitmap(billBitmapImage, 2000);
                                            if (billBitmapImage != null) {
                                                bilImageCustDetailsImg.setImageBitmap(billBitmapImage);
                                                billLayoutLinear.setVisibility(View.VISIBLE);
                                                attatchRelativePlaceholder.setVisibility(View.GONE);
                                                isBillUploaded = true;
                                            }
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.try_again_txt), Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.try_again_txt), Toast.LENGTH_LONG).show();
                                }
                            }
                            // The cursor is closed whether or not a row was found.
                            cursor.close();
                        }
                    }
                }
            }
        } else if (requestCode == 845) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> textMatchList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (textMatchList != null && textMatchList.size() > 0) {
                    // Speech fills the remark when it has focus. Otherwise the top match must pass
                    // StringHelper.isNumeric to go into the amount: "250" is accepted, and words
                    // get a toast.
                    if (remarkEdit.hasFocus()) {
                        remarkEdit.setText("" + textMatchList.get(0));
                        remarkEdit.setSelection(textMatchList.get(0).length());
                    } else {
                        if (StringHelper.isNumeric(textMatchList.get(0))) {
                            amountEdit.setText("" + textMatchList.get(0));
                        } else {
                            ToastHelper.showToastSmallLengthAtBottom(getApplicationContext(), "Couldn't convert " + textMatchList.get(0) + " to a number");
                        }
                    }
                }
            }
        } else if (requestCode == 59) {
            try {
                if (resultCode == RESULT_OK && data != null) {
                    String calculatedAmount = data.getStringExtra("calculatedAmount");
                    if (StringHelper.isStringNotEmptyOrNotNull(calculatedAmount)) {
                        // The calculator reports failure as the text "error", which is not copied
                        // into the amount.
                        if (!StringHelper.areStringEqual("error", calculatedAmount)) {
                            amountEdit.setText("" + calculatedAmount);
                            amountEdit.setSelection(calculatedAmount.length());
                        }
                    }
                }
            } catch (Exception e) {

            }
        } else if (requestCode == 85) {
            if ((resultCode == RESULT_OK && data != null)) {
                boolean refreshPage = data.getBooleanExtra(KhataConstants.REFRESH_CONTENT, false);
                // Reminder settings are reloaded only when the reminder screen asked for a
                // refresh.
                if ((refreshPage) && StringHelper.validateWithStringNull(customerUid)) {
                    getValuesForReminder(customerUid);
                }
            }
        } else if (requestCode == REQUEST_CODE_CLICK_IMAGE_SD_CARD) {
            if (resultCode == RESULT_OK) {
                try {
                    // Reads the photo the camera wrote to currentPhotoPath, which may have been
                    // restored after recreation. A file that does not exist does nothing; one that
                    // cannot be decoded shows the try-again toast.
                    File file = new File(currentPhotoPath);
                    if (file.exists()) {
                        billBitmapImage = BitmapFactory.decodeFile(file.getAbsolutePath());
                        if (billBitmapImage != null) {
                            billBitmapImage = CommonUtils.getResizedBitmap(billBitmapImage, 2000);
                            if (billBitmapImage != null) {
                                isBillUploaded = true;
                                bilImageCustDetailsImg.setImageBitmap(billBitmapImage);
                                billLayoutLinear.setVisibility(View.VISIBLE);
                                attatchRelativePlaceholder.setVisibility(View.GONE);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.try_again_txt), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.try_again_txt), Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == KhataConstants.TRANSACTION_LIST_FROM_CUSTOMER_DETAILS) {
            if (data != null && resultCode == RESULT_OK && this.transactionDetailsList != null) {
                // refreshTransactionList picks the update. 3 reloads both the list and the
                // customer data. 1 patches the row at the returned position with its new remark
                // and bill URLs; the position is bounds-checked, so a 10-row list ignores position
                // 10.
                int whichMethodWillCall = data.getIntExtra("refreshTransactionList", 0);
                switch (whichMethodWillCall) {
                    case 3:
                        refreshList(customerUid);
                        getAllCustomerDataWithProgressBar(customerUid);
                        break;
                    case 1:
                        if (!(this.transactionDetailsList.size() <= data.getIntExtra("position", 0))) {
                            TransactionDetails transactionDetails = this.transactionDetailsList.get(data.getIntExtra("position", 0));
                            String transactionRemark = data.getStringExtra("updatedRemarkForTransaction");
                            if (StringHelper.validateWithStringNull(transactionRemark) && (transactionDetails != null)) {
                                transactionDetails.setRemark(transactionRemark);
                            }
                            ArrayList<String> billList = data.getStringArrayListExtra("billList");
                            if (billList != null) {
                                ArrayList<String> billUrlsList = new ArrayList<>(billList);
                                if (!billUrlsList.isEmpty() && (transactionDetails != null)) {
                                    transactionDetails.setBillUrls(billUrlsList);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Every branch ends with a redraw so patched rows show their new values.
                if (this.transactionAdapter != null) this.transactionAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * GETs the auto-reminder settings. The reminder icon shows for owners, hides for non-owners
     * when the group feature is on, and shows otherwise; a network error hides it. The day and
     * on/off status feed alertDialogReminder.
     */
    private void getValuesForReminder(String customerUid) {
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.addParameter("cust_unique_id", customerUid);
        customUrlBuilder.setUrl(ServiceApi.GET_AUTO_REMINDER);
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                customUrlBuilder.getUrlWithParams(),
                null,
                response -> {
                    showApiError(response);
                    try {
                        if ("200".equals(response.getString("statusCode"))) {
                            JSONObject jsonObject = response.getJSONObject("data");
                            if (PermissionUtils.isOwner()) {
                                setAutoReminderImg.setVisibility(View.VISIBLE);
                            } else if (PermissionUtils.isGroupFeatureEnabledDefaultFalse()) {
                                setAutoReminderImg.setVisibility(View.GONE);
                            } else {
                                setAutoReminderImg.setVisibility(View.VISIBLE);
                            }
                            if (!jsonObject.isNull("day")) {
                                reminderDayStr = jsonObject.getString("day");
                            }
                            reminderStatus = jsonObject.getBoolean("status");
                        }
                    } catch (Exception e) {

                    }
                },
                error -> {
                    setAutoReminderImg.setVisibility(View.GONE);
                    showServerError(error);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null,
                        null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * The back-date picker runs from a fixed earliest day up to today. The maximum is read from c
     * before c.set moves it back, so this order matters. The pick is written unpadded, for example
     * "5-3-" plus the year, which the dd-MM-yyyy parser still reads.
     */
    private void datePicker() {
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (datePicker, year, month, day) -> {
            date_time = day + "-" + (month + 1) + "-" + year;
            dateEdit.setText(date_time + "");
        }, mYear, mMonth, mDay);
        datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        c.set(2010, 0, 1, 0, 0, 0);
        try {
            datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        datePickerDialog.show();
    }

    /**
     * Report date-range dialog. tvDisplayDate and endTv are bound to this dialog's views first,
     * because settingDefaultDate and addListenerOnButton write to those fields.
     */
    private void dateDialogForReports() {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_filters_new_layout, null);
        alertDialog.setView(dialogView);
        final RelativeLayout relativeLayout = dialogView.findViewById(R.id.relsnack_bar);
        tvDisplayDate = dialogView.findViewById(R.id.tvDisplayDate);
        endTv = dialogView.findViewById(R.id.endTv);
        TextView done = dialogView.findViewById(R.id.done);
        TextView cancel = dialogView.findViewById(R.id.cancel_dialog_btn);
        settingDate();
        settingDefaultDate();
        addListenerOnButton();
        cancel.setOnClickListener(view -> {
            alertDialog.dismiss();
        });
        // Done parses both dates. If either is after the moment the dialog opened, a snackbar
        // warns and the dialog stays open. Otherwise the range is kept in sDates and eDates and
        // the format dialog opens.
        done.setOnClickListener(view -> {
            try {
                dd1 = dateFormatter.parse(tvDisplayDate.getText().toString());
                dd2 = dateFormatter.parse(endTv.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dd1.after(date) || dd2.after(date)) {
                Snackbar.make(relativeLayout, R.string.futurDate, 3000).show();
            } else {
                sDates = tvDisplayDate.getText().toString();
                eDates = endTv.getText().toString();
                if (sDates != null) {
                    if (eDates != null) {
                        dialogForPdfOrExcelReport(sDates, eDates);
                    }
                }
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Lets the user pick PDF or Excel for the given range, where null dates mean the whole
     * history. If neither button is checked, pdfOrExcel keeps its last value. This download is
     * sorted newest first and includes multi-user info.
     */
    private void dialogForPdfOrExcelReport(String startDate, String endDate) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.pdf_or_excel_layout, null);
        dialog.setView(dialogView);
        final RadioButton rbPdf = dialogView.findViewById(R.id.pdf_rb);
        final RadioButton rbExcel = dialogView.findViewById(R.id.excel_rb);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, (getResources().getString(R.string.download_text)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int whichButton) {
                if (rbExcel.isChecked()) {
                    pdfOrExcel = TransactionReportType.EXCEL_REPORT.intValue;
                }
                if (rbPdf.isChecked()) {
                    pdfOrExcel = TransactionReportType.PDF_REPORT.intValue;
                }
                generatingReports(startDate, endDate, pdfOrExcel, false, TransactionOrderType.TIME_DESC.value, true);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, (getResources().getString(R.string.cancel1)), NoOpDialogClickListener.instance);
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black_with_opacity));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black_with_opacity));
    }

    /**
     * GETs a report link for this customer, passing the file type, sort order, preferred language
     * (default "en") and the optional dates. With infoShare the file is downloaded and sent over
     * WhatsApp. Otherwise a PDF may open in a viewer, as openDownloadedReport decides, and
     * DownloadTransactionPdfOrExcelAsync saves the file.
     */
    private void generatingReports(String startDate, String endDate, int
            pdfOrExcel, boolean infoShare, int orderType, boolean includeMultiUserInfo) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getResources().getString(R.string.generating_report));
        progressDialog.setCancelable(false);
        progressDialog.show();
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.GET_ALL_TRANSACTIONS_REPORT);
        customUrlBuilder.addParameter("report_type", "" + TransactionReportType.FOR_PARTICULAR_CUSTOMER.intValue);
        customUrlBuilder.addParameter("cust_unique_id", getIntent().getStringExtra("UiD"));
        customUrlBuilder.addParameter("fileType", "" + pdfOrExcel);
        customUrlBuilder.addParameter("sort_type", "" + orderType);
        customUrlBuilder.addParameter("includeMultiUserInfo", "" + includeMultiUserInfo);
        String languageType = sharedPreferences.getString("language", "en");
        if (StringHelper.validateWithStringNull(languageType)) {
            customUrlBuilder.addParameter("language_type", languageType);
        }
        if (startDate != null)
            customUrlBuilder.addParameter("startDate", startDate);
        if (endDate != null) customUrlBuilder.addParameter("endDate", endDate);
        Request<JSONObject> postRequest = new JsonObjectRequest(
                Request.Method.GET,
                customUrlBuilder.getUrlWithParams(),
                null,
                customReportResponse -> {
                    progressDialog.dismiss();
                    showApiError(customReportResponse);
                    try {
                        String result = customReportResponse
                                .getString("statusCode");
                        if ("200".equals(result)) {
                            if (!customReportResponse.isNull("data")) {
                                String url = customReportResponse.get("data")
                                        .toString();
                                // Spaces in the returned link are escaped as %20 before it is used
                                // as a Uri or download URL.
                                url = url.replaceAll(" ", "%20");
                                Log.d("valueForAmount", "##########url::"+url);


                               // infoShare is true from downloadPdfReportProcess or when the
                               // filter sheet asks for it. In that case the link is downloaded by
                               // DownloadPdfTask and sent to the customer's chat rather than
                               // opened.
                               if (infoShare) {
                                   new DownloadPdfTask(url).execute();
                               }else {
                                   if (pdfOrExcel == TransactionReportType.PDF_REPORT.intValue) {
                                       String pdfOrExcelModeForShare;
                                       boolean openFile = sharedPreferences.getBoolean("openDownloadedReport", true);
                                       pdfOrExcelModeForShare = "application/pdf";
                                       if (openFile) {
                                           Intent intent = new Intent(Intent.ACTION_VIEW);
                                           intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                           intent.setDataAndType(Uri.parse(url), pdfOrExcelModeForShare);
                                           Intent j = Intent.createChooser(intent, "Pdf Viewer");
                                           j.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                           startActivity(j);
                                       }
                                   }
                                   // The saving task takes the customer's name, so nothing is
                                   // saved before details load. Excel reports go only through this
                                   // path.
                                   if (customerDetails != null) {

                                       DownloadTransactionPdfOrExcelAsync downloadTransactionPdfOrExcelAsync = new DownloadTransactionPdfOrExcelAsync(getApplicationContext(), 1, customerDetails.getCustomerName(), null);
                                       downloadTransactionPdfOrExcelAsync.execute(url);
                                   }
                               }
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.nodata), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    progressDialog.dismiss();
                    showServerError(error);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null,
                        null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        // A 300000 ms (five-minute) timeout with no retries, so a slow report is waited for rather
        // than requested again.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        volleySingleton.addToRequestQueue(postRequest);
    }

    /**
     * Leaves the screen. From a home-screen shortcut it opens the home activity. Otherwise it
     * returns RESULT_OK with the current name, token, mobile, image, list position and balance;
     * the balance keeps its sign, so INDIAN_RUPEE + " +150.00" is sent as " +150.00". Passing true
     * also sets the reminder-updated flag.
     */
    private void backToListCheck(boolean refreshList) {
        if (getIntent().getBooleanExtra("fromHomeScreen", false)) {
            NavigationHelper.gotoHomeActivityFromNotificationAndHomeScreenShortcut(getApplicationContext());
        } else {
            String amount = amountTextView.getText().toString()
                    .replaceAll(ViewConstant.INDIAN_RUPEE, "");
            Intent intent = new Intent();
            intent.putExtra("refreshList", refreshList);
            intent.putExtra(KhataConstants.CUSTOMER_DETAILS_UPDATED, isCustomerDetailsUpdated);
            intent.putExtra("customerName", customerNameTextView.getText().toString());
            if (customerDetails != null) {
                intent.putExtra(KhataConstants.TOKEN_NUMBER, customerDetails.getTokenNumber());
                intent.putExtra("mobileNumber", customerDetails.getCustomerMobile());
                intent.putExtra("customerImage", customerDetails.getCustomerProfileImage());
            }
            if (refreshList) {
                isReminderStatusUpdated = true;
            }
            intent.putExtra(KhataConstants.IS_REMINDER_STATUS_UPDATED, isReminderStatusUpdated);
            intent.putExtra("amount", amount);
            intent.putExtra("position", getIntent().getIntExtra("position", 0));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Empties the current rows at once, shows the transaction spinner and installs a new scroll
     * listener. Rows come back only through that listener's loadMore, which calls getTxnValue.
     */
    private void refreshList(String customerUid) {
        if (transactionDetailsList != null) {
            transactionDetailsList.clear();
        }
        if (transactionAdapter != null) {
            transactionAdapter.notifyDataSetChanged();
        }
        progressBarTransaction.setVisibility(View.VISIBLE);
        transactionRelative.setVisibility(View.GONE);
        listView.setOnScrollListener(getNewOnScrollListener(customerUid));

    }

    private AbsListView.OnScrollListener getNewOnScrollListener(String customerId) {


        // The override also slides the two floating buttons. A touch scroll moves both down by 650
        // pixels from where they are. Any other state puts them back after two seconds, at a
        // translationY equal to the scrollY captured when the state changed.
        return new WinggzInfiniteScrollListener(10) {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                final int yRecycler = floatingActionButton.getScrollY();
                final int upiRecycler = upiWhatsappIconIdsFloatNutton.getScrollY();
                ViewPropertyAnimator animator = floatingActionButton.animate();
                ViewPropertyAnimator upiScroll = upiWhatsappIconIdsFloatNutton.animate();
                try {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                        animator.cancel();
                        upiScroll.cancel();
                        animator.translationYBy(650);
                        upiScroll.translationYBy(650);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animator.cancel();
                                upiScroll.cancel();
                                animator.translationY(yRecycler);
                                upiScroll.translationY(upiRecycler);
                            }
                        }, 2000);
                    }

                } catch (Exception e) {
                }
            }

            // Every page the listener asks for is fetched for the same customer id.
            @Override
            public void loadMore(int page, int totalItemsCount) {
                getTxnValue(page, customerId);
            }
        };
    }

    /**
     * GETs one page of up to 10 successful transactions. A page number of 1 or lower starts a new
     * list and a new adapter; later pages append to the same list and notify the adapter. The
     * spinner is hidden on every outcome.
     */
    private void getTxnValue(final int page, String customerId) {
        final CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.CUSTOMER_TRANSACTIONS);
        customUrlBuilder.addParameter("uid", customerId);
        customUrlBuilder.addParameter("pageNo", Integer.toString(page));
        customUrlBuilder.addParameter("sizeLimit", Integer.toString(10));
        customUrlBuilder.addParameter("transaction_status", "" + ShopCustomerTransactionStatus.SUCCESS.value);
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                customUrlBuilder.getUrlWithParams(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (page <= 1)
                                transactionDetailsList = new ArrayList<TransactionDetails>();
                            if (!response.isNull("data")) {
                                final JSONArray jsonArrayResponse = response
                                        .getJSONArray("data");
                                for (int i = 0; i < jsonArrayResponse.length(); i++) {
                                    try {
                                        final JSONObject jsonObject = jsonArrayResponse
                                                .getJSONObject(i);
                                        TransactionDetails transactionDetails = new TransactionDetails();
                                        transactionDetails.setCustomerName(jsonObject.getString("name"));
                                        transactionDetails.setMoney(jsonObject.getString("amount"));
                                        transactionDetails.setTime(jsonObject.getString("time"));
                                        transactionDetails.setBalance(jsonObject.getString("balance"));
                                        transactionDetails.setRemark(jsonObject.getString("remark"));
                                        transactionDetails.setTxnNumber(jsonObject.getString("transactionNo"));
                                        transactionDetails.setMobile(jsonObject.getString("mobileNo"));
                                        transactionDetails.setDeletable(jsonObject.getBoolean("deletable"));
                                        // shopUserTransactionDetails, status and billUrls are
                                        // optional for each row. The other fields are required,
                                        // and an absent one makes getString or getBoolean throw,
                                        // which drops only that row.
                                        if (jsonObject.has("shopUserTransactionDetails")) {
                                            transactionDetails.setShopUserTransactionDetails(jsonObject.getJSONObject("shopUserTransactionDetails"));
                                        }
                                        if (jsonObject.has("status")) {
                                            transactionDetails.setStatus(jsonObject.getString("status"));
                                        }
                                        if (!jsonObject.isNull("billUrls")) {
                                            JSONArray billJsonArray = jsonObject.getJSONArray("billUrls");
                                            if (billJsonArray != null) {
                                                ArrayList<String> billList = new ArrayList<>();
                                                for (int j = 0; j < billJsonArray.length(); j++) {
                                                    billList.add(billJsonArray.getString(j));
                                                }
                                                transactionDetails.setBillUrls(billList);
                                            }
                                        }
                                        if (transactionDetailsList != null) {
                                            transactionDetailsList.add(transactionDetails);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (page <= 1) {
                                    if (transactionDetailsList != null) {
                                        transactionAdapter = new TransactionAdapter(
                                                getApplicationContext(),
                                                transactionDetailsList);
                                    }
                                    listView.setAdapter(transactionAdapter);
                                } else {
                                    if (transactionAdapter != null) {
                                        transactionAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        transactionRelative.setVisibility(View.VISIBLE);
                        progressBarTransaction.setVisibility(View.GONE);
                    }
                },
                error -> {
                    transactionRelative.setVisibility(View.VISIBLE);
                    progressBarTransaction.setVisibility(View.GONE);
                    showServerError(error);
                }) {

            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null,
                        null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };

        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Only a 401 gets handling here, through ServerAuthenticationErrorHandle; other errors change
     * nothing in this method.
     */
    private void showServerError(VolleyError error) {
        if ((error != null) && (error.networkResponse != null)
                && error.networkResponse.statusCode == 401) {
            ServerAuthenticationErrorHandle.getError401.get401Error(activity);
        }
    }

    /**
     * Loads through Volley's ImageLoader with spaces escaped; the two zeros mean no placeholder or
     * error image.
     */
    private void loadImage(String url, ImageView imageView) {
        if (StringHelper.validateWithStringNull(url)) {
            com.android.volley.toolbox.ImageLoader imageLoader = VolleySingleton.getInstance(getApplicationContext())
                    .getImageLoader();
            imageLoader.get(url.replace(" ", "%20"),
                    com.android.volley.toolbox.ImageLoader.getImageListener(imageView,
                            0, 0));
        }
    }

    /**
     * Opens the SMS app with a reminder for the shown balance. The "₹" character is removed and
     * the rest parsed, so "₹ -150.00" gives -150 and the payment text, while a positive balance
     * gives the balance text. The cast truncates, so -0.50 becomes 0 and the body stays empty. Any
     * failure is swallowed and no SMS opens.
     */
    private void sendMessage() {
        String smsBody = "";
        if (customerDetails != null) {
            String shopName = sharedPreferences
                    .getString(SharedPreferencesConstant.SHOPNAME, null);
            try {
                Uri sms_uri = Uri.parse("smsto:" + customerDetails.getCustomerMobile());
                Intent sms_intent = new Intent(Intent.ACTION_SENDTO, sms_uri);
                String amount = amountTextView.getText().toString().replaceAll("₹", "");
                double doubleamount = Double.parseDouble(amount);
                int dd = (int) doubleamount;
                String amountnone = amount.replace("-", "");
                if (dd < 0) {
                    smsBody = "Dear " + customerDetails.getCustomerName() + ",\nJust a reminder!"
                            + " I haven't received khata Payment of \u20B9" + amountnone + " Please pay." + "\nThanks,\n" + shopName;

                } else if (dd > 0) {
                    smsBody = "Dear " + customerDetails.getCustomerName() + ",\nThis is a friendly KHATA REMINDER!"
                            + " The available" +
                            " Balance \u20B9" + amount.replace("+", "") + ". Visit us soon\nThanks\n" + shopName;
                }
                sms_intent.putExtra("sms_body", smsBody);
                startActivity(sms_intent);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Plain-text share chooser with the download message, used where the image share cannot run.
     */
    private void shareWithoutImage() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Khata Business");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.download_txt));
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_kb)));
    }

    /**
     * Above API 23 the file is exposed through the app's FileProvider authority; older versions
     * use a file Uri.
     */
    private Uri getUriFromFile(File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT > 23) {
            uri = FileProvider.getUriForFile(Objects.requireNonNull(getApplicationContext()),
                    "daldatix.khataforbusiness.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * Fetches an image URL and blocks while doing so. It returns null if the connection fails or
     * the data is not an image.
     */
    private Bitmap getHttpUrlToBitmap(final String url) {
        Bitmap bm = null;
        try {
            final URL aURL = new URL(url);
            final URLConnection conn = aURL.openConnection();
            try (InputStream is = conn.getInputStream()) {
                bm = BitmapFactory.decodeStream(is);
            }
        } catch (IOException e) {
            System.out.println(e);
        }
        return bm;
    }

    /**
     * Shares a JPEG Uri and grants the receiving app read access to it.
     */
    private void shareImageUri(Uri contentUri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.download_txt));
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_kb)));
    }

    /**
     * Sends an image and reminder text to this customer on WhatsApp. The jid is "91" plus the
     * stored mobile; without a number a toast shows, but the intent still opens. A red balance
     * picks the khata_rem_no_dues text, and any other colour picks khata_rem.
     */
    private void whatsAppIntents(Uri uri) {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
        whatsappIntent.setType("image");
        if (uri != null) {
            whatsappIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        try {
            if (customerDetails.getCustomerMobile() != null && !customerDetails.getCustomerMobile().isEmpty()) {
                whatsappIntent.putExtra("jid", "91" + customerDetails.getCustomerMobile() + "@s.whatsapp.net");
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.nophonenumberexists), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (amountTextView.getCurrentTextColor() == getResources().getColor(R.color.lapp_red)) {
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.khata_rem_no_dues));
        } else {
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.khata_rem));
        }
        whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        whatsappIntent.setPackage(PackageUtils.WHATSAPP_PACKAGE_NAME);
        startActivity(whatsappIntent);
    }

    /**
     * POSTs the new state and uid as query parameters with an empty body; on 200 the server's
     * message is shown.
     */
    private void deleteAndDeactivateCustomer(Integer customer_state, String customer_unique_id) {
        final ProgressDialog pDialog = new ProgressDialog(CustomerDetailsActivity.this);
        pDialog.setCancelable(false);
        pDialog.setMessage(getResources().getString(R.string.process));
        pDialog.show();
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.CHANGE_CUSTOMER_STATE);
        customUrlBuilder.addParameter("customer_state", Integer.toString(customer_state));
        customUrlBuilder.addParameter("uid", customer_unique_id);
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                customUrlBuilder.getUrlWithParams(),
                null,
                customresponse -> {
                    pDialog.dismiss();
                    String checkedResponse;
                    try {
                        checkedResponse = customresponse.getString("statusCode");
                        if ("200".equals(checkedResponse)) {
                            pDialog.dismiss();
                            Toast.makeText(getApplicationContext(),
                                    customresponse.getString("message"),
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    pDialog.dismiss();
                    showServerError(error);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null,
                        null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Opens the dialer with the number filled in, so no call permission is needed. Devices without
     * telephony do nothing.
     */
    private void callHandle(String customerMobile) {
        if (isTelephonyEnabled()) {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + customerMobile));
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    private boolean isTelephonyEnabled() {
        return getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Report menu: reports asks for a format over the whole history, and date_wise_txns asks for a
     * range first.
     */
    private void openMenuPopup(View view) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(activity, R.style.MyPopupMenu);
        PopupMenu popup = new PopupMenu(ctw, view);
        popup.inflate(R.menu.reports_menu);
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.reports:
                    dialogForPdfOrExcelReport(null, null);
                    break;
                case R.id.date_wise_txns:
                    dateDialogForReports();
                    break;
            }
            return true;
        });
        popup.show();
    }

    /**
     * Builds the toolbar menu from the loaded state. Activate shows when relationState is 3 or 4,
     * call shows only with a mobile number, and the reminder-date item follows the same owner and
     * group rule as the reminder icon. The report checkmark mirrors openDownloadedReport each time
     * the menu is built.
     */
    private void openMenuPopupToolbar(View view, String customerUid) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(activity, R.style.MyPopupMenu);
        PopupMenu popup = new PopupMenu(ctw, view);
        popup.inflate(R.menu.activate_deactivate_menu);
        if (customerDetails != null) {
            if (customerDetails.getRelationState() == 3) {
                popup.getMenu().findItem(R.id.activate_customer).setVisible(true);
            } else if (customerDetails.getRelationState() == 4) {
                popup.getMenu().findItem(R.id.activate_customer).setVisible(true);
            } else {
                popup.getMenu().findItem(R.id.activate_customer).setVisible(false);
            }
        }
        // The label item appears only after the label request has returned 200.
        popup.getMenu().findItem(R.id.add_label).setVisible(showAddLabelMenu);
        MenuItem callButton = popup.getMenu().findItem(R.id.call_menu_item);
        if (customerDetails != null && StringHelper.isStringNotEmptyOrNotNull(customerDetails.getCustomerMobile())) {
            callButton.setVisible(true);
        } else {
            callButton.setVisible(false);
        }
        MenuItem reminderDateItem = popup.getMenu().findItem(R.id.set_reminder_date);
        if (PermissionUtils.isOwner()) {
            reminderDateItem.setVisible(true);
        } else if (PermissionUtils.isGroupFeatureEnabledDefaultFalse()) {
            reminderDateItem.setVisible(false);
        } else {
            reminderDateItem.setVisible(true);
        }
        MenuItem item = popup.getMenu().findItem(R.id.download_report_check);
        boolean openFile = sharedPreferences.getBoolean("openDownloadedReport", true);
        item.setChecked(openFile);
        popup.setOnMenuItemClickListener(i -> {
            switch (i.getItemId()) {
                case R.id.set_recurring: {
                    if (StringHelper.validateWithStringNull(customerUid)) {
                        Intent intent = new Intent(getApplicationContext(), RecurringListActivity.class);
                        intent.putExtra("cust_unique_id", customerUid);
                        startActivity(intent);
                    }
                    break;
                }
                case R.id.set_reminder_date:
                    alertDialogReminder(customerUid);
                    break;
                case R.id.activate_customer:
                    alertDialog(getResources().getString(R.string.activate), 1, customerUid);
                    break;
                case R.id.set_reminder:
                    if (PermissionUtils.isStorageWritePermissionGranted(getApplicationContext()) && PermissionUtils.isStorageReadPermissionGranted(getApplicationContext())) {
                        optionsToSendReminderDialog();
                    } else
                        requestPermissionsForStorageAndCamera(454);
                    break;
                case R.id.deactivate_customer:
                    alertDialog(getResources().getString(R.string.deactivate), 3, customerUid);
                    break;

                case R.id.call_menu_item:
                    String customerMobile = customerDetails.getCustomerMobile();
                    if (StringHelper.isStringNotEmptyOrNotNull(customerMobile)) {
                        callHandle(customerMobile);
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.nophonenumberexists), Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.delete_csmer:
                    // With transPass on, which is the default, the password fragment must confirm
                    // before the delete confirmation opens.
                    if (sharedPreferences.getBoolean("transPass", true)) {
                        showConfirmPasswordFragment(customerUid);
                    } else {
                        dialogForDeletingCustomer();
                    }
                    break;
                case R.id.download_report_check: {
                    // Flips openDownloadedReport; the checkmark is read again from the preference
                    // the next time the menu is built.
                    boolean openDownloadedFile = sharedPreferences.getBoolean("openDownloadedReport", true);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    if (openDownloadedFile) {
                        editor.putBoolean("openDownloadedReport", false);
                    } else {
                        editor.putBoolean("openDownloadedReport", true);
                    }
                    editor.apply();
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                    item.setActionView(new View(getApplicationContext()));
                    break;
                }
                case R.id.add_label:
                    addLabelDialog(customerUid);
                    break;
                default:
                    break;
            }
            return true;
        });
        popup.show();
    }

    /**
     * Shows the password check for deleting this customer. The uid travels in the transactionId
     * argument, with fromWhichPage set to 14.
     */
    private void showConfirmPasswordFragment(String customerUid) {
        DialogFragment newFragment = new ConfirmPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("transactionId", customerUid);
        bundle.putInt("fromWhichPage", 14);
        newFragment.setArguments(bundle);
        newFragment.show(getFragmentManager(), "ConfirmPasswordFragment");
        newFragment.setCancelable(true);

    }

    /**
     * Final delete confirmation; yes continues to customerDeletionProcess.
     */
    private void dialogForDeletingCustomer() {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(getResources().getString(R.string.deletecustomer));
        alertDialog.setMessage(getResources().getString(R.string.delete_customer_message));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.no), NoOpDialogClickListener.instance);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes1), (dialog, which) -> {
            customerDeletionProcess();
        });
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black_with_opacity));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black_with_opacity));
    }

    /**
     * Deletion downloads a report first, so storage read and write are required. Without them,
     * code 236 is requested, and a full grant resumes the flow.
     */
    private void customerDeletionProcess() {
        if (PermissionUtils.isStorageReadPermissionGranted(getApplicationContext()) && PermissionUtils.isStorageWritePermissionGranted(getApplicationContext())) {
            reportDownloadAndDeleteCustomerProcess();
        } else {
            requestStorageReadAndWritePermissions(236);
        }
    }

    /**
     * Opens the delete bottom sheet with the customer's id and name; completion comes back through
     * onReportSuccessDownloadAndDeletedCustomer.
     */
    private void reportDownloadAndDeleteCustomerProcess() {
        String customerUniqueId = getIntent().getStringExtra("UiD");
        if (StringHelper.isStringNotEmptyOrNotNull(customerUniqueId)) {
            DeleteCustomerProcessBottomSheet deleteCustomerProcessBottomSheet = new DeleteCustomerProcessBottomSheet();
            Bundle args = new Bundle();
            if (customerDetails != null) {
                args.putString("customerName", customerDetails.getCustomerName());
            }
            args.putString("customerId", customerUniqueId);
            deleteCustomerProcessBottomSheet.setArguments(args);
            deleteCustomerProcessBottomSheet.setCancelable(true);
            deleteCustomerProcessBottomSheet.show(getSupportFragmentManager(), "DeleteCustomerProcessBottomSheet");
        } else {
            Toast.makeText(getApplicationContext(), "Invalid Customer", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reminder dialog filled from the stored day and on/off state. Pressing Enter in the field and
     * tapping the button run the same validation and request.
     */
    private void alertDialogReminder(final String customerUid) {

        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.reminder_dialog, null);
        alertDialog.setView(convertView);
        final EditText time = convertView.findViewById(R.id.edit_no_day_reminder);
        final TextView sendReminderTxt = convertView.findViewById(R.id.send_reminder_txt2);
        final Button setReminder = convertView.findViewById(R.id.set_reminder_customer);
        final Switch reminderSwitch = convertView.findViewById(R.id.reminder_switch);
        if (StringHelper.validateWithStringNull(reminderDayStr)) {
            time.setText(reminderDayStr);
            time.setSelection(reminderDayStr.length());
        } else {
            time.setText("");
        }
        if (reminderStatus) {
            sendReminderTxt.setText("" + getResources().getString(R.string.on_text));
        } else {
            sendReminderTxt.setText("" + getResources().getString(R.string.off_text));
        }
        time.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                validateStringFromReminderEdtAndSetReminderOnDate(customerUid, time, reminderSwitch, alertDialog);
                return true;
            }
            return false;
        });
        // The switch is set before its listener is attached, so setting the first state does not
        // fire it; the label text was already chosen above.
        reminderSwitch.setChecked(reminderStatus);
        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sendReminderTxt.setText("" + getResources().getString(R.string.on_text));
                } else {
                    sendReminderTxt.setText("" + getResources().getString(R.string.off_text));
                }
            }
        });

        setReminder.setOnClickListener(view -> {
            validateStringFromReminderEdtAndSetReminderOnDate(customerUid, time, reminderSwitch, alertDialog);
        });
        alertDialog.setCancelable(true);
        alertDialog.show();

    }

    /**
     * Requires a non-empty day that passes isStringConvertableToIntegerAndLessThan28 before
     * anything is sent.
     */
    private void validateStringFromReminderEdtAndSetReminderOnDate(String customerUid, EditText time
            , Switch reminderSwitch, AlertDialog alertDialog) {
        String date = time.getText().toString();
        if (date.length() > 0) {
            if (isStringConvertableToIntegerAndLessThan28(date)) {
                setReminderForThisCustomer(customerUid, reminderSwitch.isChecked()
                        , date, alertDialog);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getText(R.string.cannot_greater_than28), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getText(R.string.reminder_cannot_be_empty), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Accepts text that parses as an int no larger than 28: "28" passes, while "29" and "5a" fail.
     */
    private boolean isStringConvertableToIntegerAndLessThan28(String date) {
        try {
            int number = Integer.parseInt(date);
            return (number <= 28);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * POSTs date, status and customerUid. Any response that reaches the parse marks the reminder
     * as changed for the caller. On 200 the dialog closes, the settings reload and a toast names
     * the new state; a network error closes the dialog.
     */
    private void setReminderForThisCustomer(final String customerId, final boolean isReminderTurnedOn,
                                            final String date, AlertDialog alertDialog) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getResources().getString(R.string.process));
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("date", date);
            jsonObject.put("status", isReminderTurnedOn);
            jsonObject.put("customerUid", "" + customerId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                ServiceApi.SET_AUTO_REMINDER_FOR_CUSTOMERS,
                jsonObject,
                customResponse -> {
                    showApiError(customResponse);
                    try {
                        isReminderStatusUpdated = true;
                        String checkedResponse = customResponse.getString("statusCode");
                        if ("200".equals(checkedResponse)) {
                            alertDialog.dismiss();
                            if (!customerId.isEmpty()) {
                                FirebaseEvent.setFirebaseEvent("ViewType", "dialog", "SET_REMINDER_DATE_FOR_CUSTOMER", context);
                                getValuesForReminder(customerId);
                            }
                            if (isReminderTurnedOn) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.reminder_set_succesfully), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.reminder_off_set_succesfully), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    progressDialog.dismiss();
                },
                error -> {
                    progressDialog.dismiss();
                    alertDialog.dismiss();
                    showServerError(error);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null,
                        null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * GETs the shop's membership plans and compares each with the stored current_membership_id.
     * For a matching active plan, the upi_message template has Customer_name, Amount and Shop_name
     * replaced and is shared with the UPI link. A stored id equal to the literal in the else
     * branch shows free_membership_message instead.
     */
    private void getMemberShipList(final String customurMobileNumber, final String amount, String custName) {

        progressBar.setVisibility(View.VISIBLE);
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                ServiceApi.GET_SHOPMEMBERSHIP_ALLOWED_UPI, null,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        Log.d("response_current_plan", "" + response);
                        showApiError(response);
                        try {
                            JSONArray jsonArrayResponse = response.getJSONArray("data");
                            String msg = response.getString("upi_message");
                            String msgForFree = response.getString("free_membership_message");


                            for (int i = 0; i < jsonArrayResponse.length(); i++) {
                                JSONObject jsonObject = jsonArrayResponse.getJSONObject(i);
                                String membershipId = jsonObject.getString("id");
                                boolean statusUser = jsonObject.getBoolean("status");
                                boolean qrCodeUser = jsonObject.getBoolean("qr_code");

                                String ss = sharedPreferences.getString("current_membership_id", null);
                                Log.d("response_current22_55", "" + ss + ":::" + statusUser);
                                if (ss.equals(membershipId) && statusUser == true) {

                                    msg = msg.replace("Customer_name", custName);
                                    msg = msg.replace("Amount", amount);
                                    String shopName = sharedPreferences.getString(SharedPreferencesConstant.SHOPNAME, null);
                                    msg = msg.replace("Shop_name", shopName);

                                    shareDabitAndCreditAmountOnWhatsAppUpi(customurMobileNumber, amount, msg, qrCodeUser);


                                } else if (ss.equals("57")) {
                                    Toast.makeText(getApplicationContext(), msgForFree, Toast.LENGTH_SHORT).show();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        showServerError(error);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {

                return GetHeaderValue.getHeaderRequest(null, null,
                        null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Builds a UPI deep link pa=<upi id>&pn=<shop name>&am=<amount>&tn=&cu=INR, with spaces in the
     * shop name turned into underscores, so "My Shop" becomes "My_Shop". A QR image is added only
     * when the plan allows it and qr_code_status is "YES". WhatsApp is used if installed, else
     * WhatsApp Business, else a toast; a blank UPI id ends the method silently.
     */
    private void shareDabitAndCreditAmountOnWhatsAppUpi(String mobileNumber, String amount, String message, boolean qrCodeUser) {
        Uri uri = null;
        if (sharedPreferences.getString("upi_id_address", null) != null) {
            String upiId = sharedPreferences.getString("upi_id_address", null);
            if (!StringHelper.validateWithStringNull(upiId) || upiId.isEmpty()) {
                return;
            }
            String shopName = sharedPreferences.getString(SharedPreferencesConstant.SHOPNAME, null);
            String upiPaymentLink = "upi://pay?pa=" + upiId + "&pn=" + shopName.replace(" ", "_")
                    + "&am=" + amount + "&tn=&cu=INR";
            if (qrCodeUser && sharedPreferences.getString("qr_code_status", null) != null
                    && sharedPreferences.getString("qr_code_status", null).equals("YES")) {
                uri = setQrCodeData(upiPaymentLink);
            }
            String shareMessage = message + " \n \n" + upiPaymentLink;
            if (PackageUtils.isPackageAvailableOrNot(PackageUtils.WHATSAPP_PACKAGE_NAME, getApplicationContext())) {
                forWhatsappBusiness = false;
                processDabitAndCreditAmountonUpi(mobileNumber, shareMessage, uri);
            } else {
                forWhatsappBusiness = true;
                if (PackageUtils.isPackageAvailableOrNot(PackageUtils.WHATSAPP_BUSINESS_PACKAGE_NAME, getApplicationContext())) {
                    processDabitAndCreditAmountonUpi(mobileNumber, shareMessage, uri);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_txt_whatsapp_not_installed), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please add UPI address!", Toast.LENGTH_SHORT).show();
        }
    }

    private void processDabitAndCreditAmountonUpi(String mobileNumber, String message, Uri uri) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        if (StringHelper.isStringNotEmptyOrNotNull(mobileNumber)) {
            sendIntent.putExtra("jid", ("+91" + mobileNumber).replace("+", "").replace(" ", "") + "@s.whatsapp.net");
        }
        if (uri != null) {
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.setPackage(forWhatsappBusiness ? PackageUtils.WHATSAPP_BUSINESS_PACKAGE_NAME
                : PackageUtils.WHATSAPP_PACKAGE_NAME);
        sendIntent.setType(uri == null ? "text/plain" : "image/*");
        startActivity(sendIntent);
    }

    /**
     * The attachment sheet is told whether a bill is already picked; its choice returns through
     * positiveInteraction.
     */
    private void openSelectTypeBottomSheet() {
        SelectAttatchmentBottomSheet bottomSheet = new SelectAttatchmentBottomSheet();
        Bundle args = new Bundle();
        args.putBoolean("fromEdit", false);
        args.putBoolean("isBillUploaded", isBillUploaded);
        bottomSheet.setArguments(args);
        bottomSheet.setCancelable(true);
        bottomSheet.show(getSupportFragmentManager(), "selectAttatchmentBottomSheet");

    }

    /**
     * Callback from TokenNumberFragment; a null token means nothing was chosen.
     */
    @Override
    public void someEvent(final String tokenNumber) {
        if (tokenNumber != null) {
            assignTokenNumber(tokenNumber);
        }
    }

    /**
     * PUTs the token for this customer; a 200 with data shows the token the server returns.
     */
    private void assignTokenNumber(final String tokenNumber) {
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", "" + getResources().getString(R.string.process), true);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", getIntent().getStringExtra("UiD"));
            jsonObject.put("tokenNo", tokenNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(
                Request.Method.PUT,
                ServiceApi.ASSIGN_TOKEN_NUMBER,
                jsonObject,
                customResponse -> {
                    showApiError(customResponse);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    String result;
                    try {
                        result = customResponse.getString("statusCode");
                        if ("200".equalsIgnoreCase(result) && !customResponse.isNull("data")) {
                            setTokenNumber(customResponse.getJSONObject("data"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    showServerError(error);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null,
                        null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        volleySingleton.addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Shows the token row with its remove icon and stores the server's tokenNo in customerDetails.
     */
    private void setTokenNumber(JSONObject jsonObject) {

        serialNoLayout.setVisibility(View.VISIBLE);
        removeSerialNo.setVisibility(View.VISIBLE);
        serialNoImg.setVisibility(View.GONE);
        try {
            serialNumber.setText(jsonObject.getString("tokenNo"));
            if (customerDetails != null) {
                customerDetails.setTokenNumber(jsonObject.getString("tokenNo"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each code resumes the action that asked for it: 105 attachment sheet, 454 reminder options,
     * 96 report filters, 236 customer deletion, and 999 and 1001 PDF sharing to WhatsApp or
     * WhatsApp Business. Code 2 reopens a report dialog, and 33 only warns on denial. Most codes
     * need the first two grants, in the order of PermissionUtils.permissions().
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (sDates != null && eDates != null) {
                        dateDialogForReports();
                    } else {
                        dialogForPdfOrExcelReport(null, null);
                    }
                }
                break;
            case 105:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    openSelectTypeBottomSheet();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_required_toast), Toast.LENGTH_SHORT).show();
                }
                break;
            case 454: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    optionsToSendReminderDialog();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_required_toast), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 96:
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        openReportFilterBottomSheet();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_required_toast), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                }
                break;
            case 236:
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        reportDownloadAndDeleteCustomerProcess();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_required_toast), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                }
                break;
            case 999:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    forWhatsappBusiness = false;
                    downloadPdfReportProcess();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_required_toast), Toast.LENGTH_SHORT).show();
                }
                break;
            case 1001:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    forWhatsappBusiness = true;
                    downloadPdfReportProcess();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_required_toast), Toast.LENGTH_SHORT).show();
                }
                break;
            case 33:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_required_toast), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Filter sheet for reports; the chosen options return through onFilterSelect.
     */
    private void openReportFilterBottomSheet() {
        ReportFilterBottomSheet reportFilterBottomSheet = new ReportFilterBottomSheet();
        Bundle args = new Bundle();
        if (customerDetails != null) {
            args.putString("customerName", customerDetails.getCustomerName());
        }
        reportFilterBottomSheet.setArguments(args);
        reportFilterBottomSheet.setCancelable(true);
        reportFilterBottomSheet.show(getSupportFragmentManager(), "ReportFilterBottomSheet");
    }

    /**
     * With storage permission the image share goes to WhatsApp, falling back to text; without it
     * only text is shared.
     */
    private void shareProcess() {
        if (PermissionUtils.isStorageWritePermissionGranted(getApplicationContext()) && PermissionUtils.isStorageReadPermissionGranted(getApplicationContext())) {
            if (customerDetails != null) shareDirectlyOnWhatsapp(customerDetails.getCustomerMobile());
        } else {
            shareWithoutImage();
        }

    }

    /**
     * Same permission set as requestStorageReadAndWritePermissions; only the request code differs.
     */
    private void requestPermissionsForStorageAndCamera(final int requestNumber) {
        ActivityCompat.requestPermissions(activity, PermissionUtils.permissions(), requestNumber);
    }

    /**
     * Shows a new balance as setValuesForCustomerData does: "-150.00" in red as debit, "150.00" in
     * green as credit, "0.00" as a neutral balance. A zero hides the UPI button, and a positive
     * balance leaves its visibility as the caller set it. Parse errors are swallowed.
     */
    private void setAmountOnTextView(String amount) {
        try {
            if (StringHelper.validateWithStringNull(amount)) {
                if (Double.parseDouble(amount) >= 0) {
                    if (Double.parseDouble(amount) == 0) {
                        amountTextView.setText(ViewConstant.INDIAN_RUPEE + " " + amount);
                        amountTextBalance.setText("" + getResources().getString(R.string.balance));
                        amountTextView.setTextColor(getResources().getColor(R.color.green_credit));
                        amountTextBalance.setTextColor(getResources().getColor(R.color.black_87));
                        upu_request.setVisibility(View.GONE);
                    } else {
                        amountTextView.setText(ViewConstant.INDIAN_RUPEE + " +" + amount);
                        amountTextView.setTextColor(getResources().getColor(R.color.green_credit));
                        amountTextBalance.setText("" + getResources().getString(R.string.credit));
                        amountTextBalance.setTextColor(getResources().getColor(R.color.green_credit));
                    }
                } else {
                    if (Double.parseDouble(amount) == 0) {
                        upu_request.setVisibility(View.GONE);
                    } else {
                        upu_request.setVisibility(View.VISIBLE);
                    }
                    amountTextView.setText(ViewConstant.INDIAN_RUPEE + " " + amount);
                    amountTextView.setTextColor(getResources().getColor(R.color.lapp_red));
                    amountTextBalance.setText("" + getResources().getString(R.string.debit));
                    amountTextBalance.setTextColor(getResources().getColor(R.color.lapp_red));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Success dialog after a credit or debit. A pending bill makes it non-cancelable and starts
     * uploadBillProcess before it shows. Dismissing it may show the one-time reminder hint, and
     * the extra button randomly offers auto reminder, the business card or app sharing.
     */
    private void showMoneyDialog(final String amount, String tranctionNumber, String customerUid) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_box_credit_credit_show, null);
        ImageView creditDrawableImage = view.findViewById(R.id.credit_tick);
        ImageView debitDrawableImage = view.findViewById(R.id.debit_tick);
        Button okButton = view.findViewById(R.id.ok_button_dialog_credit_debit);
        Button autoReminder = view.findViewById(R.id.reminder_button_dialog_credit_debit);
        creditDrawableImage.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink));
        debitDrawableImage.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink));
        LinearLayout linearUploadBill = view.findViewById(R.id.linear_bill_upload);
        LinearLayout linearBillUploaded = view.findViewById(R.id.linear_bill_uploaded);
        LinearLayout linearSmsStatus = view.findViewById(R.id.linear_sms_status_dialog);
        TextView smsStatusTv = view.findViewById(R.id.sms_status_dialog_tv);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        if (billBitmapImage != null && isBillUploaded) {
            alertDialog.setCancelable(false);
        } else {
            alertDialog.setCancelable(true);
        }
        // The SMS line reads off when all customers are private or global SMS is disabled, and on
        // otherwise. It is hidden when the customer has no mobile.
        boolean showGlobalMessageStatus = sharedPreferences.getBoolean("shopAllCustomerPrivate", false);
        boolean globalSmsStatus = sharedPreferences.getBoolean("globalSms", true);
        if (customerDetails != null && StringHelper.isStringNotEmptyOrNotNull(customerDetails.getCustomerMobile())) {
            smsStatusTv.setText(getString((showGlobalMessageStatus || !globalSmsStatus)
                    ? R.string.sms_to_cust_off : R.string.sms_to_cust_on));
        } else {
            linearSmsStatus.setVisibility(View.GONE);
        }
        alertDialog.setView(view);
        TextView textView1 = view.findViewById(R.id.show_debitCredit_tv);
        TextView textView3 = view.findViewById(R.id.show_debit_credit_tv);
        TextView textView2 = view.findViewById(R.id.show_money_tv);
        final AlertDialog dialog = alertDialog.create();
        // The upload starts before show(); its handlers make the dialog cancelable again and clear
        // the bill state that blocks OK.
        if (billBitmapImage != null && isBillUploaded) {
            linearUploadBill.setVisibility(View.VISIBLE);
            uploadBillProcess(tranctionNumber, linearUploadBill, linearBillUploaded, alertDialog, dialog, customerUid);
        } else {
            linearUploadBill.setVisibility(View.GONE);
        }
        // On dismissal, users allowed to set reminders may see the one-time reminder hint.
        dialog.setOnDismissListener(dialogInterface -> {
            if (StringHelper.validateWithStringNull(customerUid)) {
                if (PermissionUtils.isOwner()) {
                    showAutoReminderSkin(customerUid);
                } else if (!PermissionUtils.isGroupFeatureEnabledDefaultFalse()) {
                    showAutoReminderSkin(customerUid);
                }
            }
        });
        Random random = new Random();
        // nextInt(3) gives 0, 1 or 2. 0 offers the auto-reminder button to users allowed to set
        // reminders and the business card to others, 1 the business card, and 2 app sharing.
        int randomNumber = random.nextInt(3);
        autoReminder.setTextColor(getResources().getColor(R.color.logocolor));
        switch (randomNumber) {
            case 0:
                if (PermissionUtils.isOwner()) {
                    setAutoReminderTextOnDialogBtn(autoReminder);
                } else if (!PermissionUtils.isGroupFeatureEnabledDefaultFalse()) {
                    setAutoReminderTextOnDialogBtn(autoReminder);
                } else {
                    setShareVisitingCardTextOnDialogBtn(autoReminder);
                }
                break;
            case 1:
                setShareVisitingCardTextOnDialogBtn(autoReminder);
                break;
            case 2:
                autoReminder.setText(getResources().getString(R.string.share_with_friends));
                autoReminder.setOnClickListener(v -> {
                    FirebaseEvent.setFirebaseEvent("ViewType", "dialog", "SHARE_FROM_CUSTOMER_DETAILS", getApplicationContext());
                    shareKhataBusinessBottomSheet();
                    hideKeyboard();
                });
                break;
        }
        okButton.setOnClickListener(v -> {
            // OK is blocked while either flag is set. Both are cleared together when the upload
            // succeeds or fails.
            if (billBitmapImage != null || isBillUploaded) {
                Toast.makeText(activity, getResources().getString(R.string.image_upload_is_in_process), Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
            }
        });
        // The sign picks the icon and label: "150" shows credit, while "-150" and "0" show debit.
        // The minus is removed from the displayed amount.
        if (Double.parseDouble(amount) > 0) {
            creditDrawableImage.setVisibility(View.VISIBLE);
            debitDrawableImage.setVisibility(View.GONE);

            textView1.setText(getResources().getString(R.string.credit) + " " + getResources().getString(R.string.of));
            textView3.setText(ViewConstant.INDIAN_RUPEE + " " + (amount).replace("-", ""));
            textView2.setText(getResources().getString(R.string.successfully_done_on));
        } else {
            creditDrawableImage.setVisibility(View.GONE);
            debitDrawableImage.setVisibility(View.VISIBLE);
            textView1.setText(getResources().getString(R.string.debit) + " " + getResources().getString(R.string.of));
            textView3.setText(ViewConstant.INDIAN_RUPEE + " " + (amount).replace("-", ""));
            textView2.setText(getResources().getString(R.string.successfully_done_on));
        }
        // Plays the default notification sound; a failure is only logged.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
            ringtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.show();
    }

    /**
     * Opens AutoReminderActivity with code 85; its refresh result reloads the reminder settings.
     */
    private void setAutoReminderTextOnDialogBtn(Button autoReminder) {
        autoReminder.setText(getResources().getString(R.string.set_reminder_date_menu_title));
        autoReminder.setOnClickListener(v -> {
            FirebaseEvent.setFirebaseEvent("ViewType", "dialog", "SET_REMINDER_DATE", getApplicationContext());
            startActivityForResult(new Intent(getApplicationContext(), AutoReminderActivity.class), 85);
            hideKeyboard();
        });
    }

    /**
     * Opens the shop edit screen, from which the business card is shared.
     */
    private void setShareVisitingCardTextOnDialogBtn(Button autoReminder) {
        autoReminder.setText(getResources().getString(R.string.share_business_card));
        autoReminder.setOnClickListener(v -> {
            FirebaseEvent.setFirebaseEvent("ViewType", "dialog", "SHARE_VISITING_CARD_CUST_DETAILS", getApplicationContext());
            activity.startActivity(new Intent(
                    getApplicationContext(), EditShopNameActivity.class));
            hideKeyboard();
        });

    }

    /**
     * Uploads the attached bill for a transaction that was just saved. builder and dialog belong
     * to the success dialog, which stays non-cancelable until this upload ends.
     */
    private void uploadBillProcess(String transactionNumber, LinearLayout linearUploadBill, LinearLayout linearBillUploaded
            , AlertDialog.Builder builder, AlertDialog dialog, String customerUid) {
        // Sends the bill as multipart to UPLOAD_MULTIPLE_BILL, with the new transactionNo in the
        // query.
        CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.UPLOAD_MULTIPLE_BILL);
        customUrlBuilder.addParameter("transactionNo", transactionNumber);
        Request<NetworkResponse> networkResponseRequest = new VolleyMultipartRequest(
                Request.Method.POST,
                customUrlBuilder.getUrlWithParams(),
                response -> {
                    // This success path clears both
                    // billBitmapImage and isBillUploaded. Clearing them unblocks the OK button in
                    // showMoneyDialog and makes the dialog cancelable again.
                    FirebaseEvent.setFirebaseEvent("ViewType", "sheet", "BILL_UPLOAD_FROM_CUSTOMER_DETAILS", this.context);
                    // Both the built dialog and its builder are made cancelable; only the dialog's
                    // flag affects the dialog already on screen.
                    builder.setCancelable(true);
                    dialog.setCancelable(true);
                    billBitmapImage = null;
                    bilImageCustDetailsImg.setImageBitmap(null);
                    isBillUploaded = false;
                    linearUploadBill.setVisibility(View.GONE);
                    linearBillUploaded.setVisibility(View.VISIBLE);
                    attatchRelativePlaceholder.setVisibility(View.VISIBLE);
                    billLayoutLinear.setVisibility(View.GONE);
                    Log.d("responseUpload", "" + String.valueOf(response));
                    if (response != null) {
                        try {
                            JSONObject responsObj = new JSONObject(new String(response.data));
                            showApiError(responsObj);
                            if (responsObj.getString("statusCode").equalsIgnoreCase("200")) {
                                if (StringHelper.validateWithStringNull(customerUid)) {
                                    refreshList(customerUid);
                                }
                                Toast.makeText(getApplicationContext(), responsObj.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                error -> {
                    builder.setCancelable(true);
                    dialog.setCancelable(true);
                    linearUploadBill.setVisibility(View.GONE);
                    // On failure the picked bill is dropped, which also unblocks the OK button. A
                    // server message in the error body is shown when present.
                    deleteBillFromImageView();
                    if (error != null) {
                        if (error.networkResponse != null) {
                            try {
                                String errorData = new String(error.networkResponse.data, "UTF-8");
                                String message = new JSONObject(errorData).optString("message");
                                if (StringHelper.validateWithStringNull(message)) {
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
        ) {
            @Override
            public Map<String, DataPart> getDataParts() {
                Map<String, DataPart> params = new HashMap<>();
                long imagename = System.currentTimeMillis();
                // Volley builds the body from the bitmap in the preview ImageView, resized with
                // limit 1500 and compressed at JPEG quality 30. The part name is the current
                // millis plus "jpeg" with no dot, such as "12345jpeg". With no image, the body has
                // no file part.
                BitmapDrawable drawable = (BitmapDrawable) bilImageCustDetailsImg.getDrawable();
                if (drawable != null) {
                    Bitmap bitmap = drawable.getBitmap();
                    if (bitmap != null) {
                        bitmap = CommonUtils.getResizedBitmap(bitmap, 1500);
                        if (bitmap != null) {
                            params.put("files", new DataPart(imagename + "jpeg", getFileDataFromDrawable(bitmap)));
                        }
                    }
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return GetHeaderValue.getHeaderRequest(null, null,
                        null, sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null));
            }
        };
        // A maximum retry count of -1 leaves no retry attempt, so a failed upload is not sent
        // again.
        networkResponseRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        volleySingleton.addToRequestQueue(networkResponseRequest);
    }

    /**
     * JPEG quality 30 keeps the uploaded bytes small at the cost of image detail.
     */
    private byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Opens the WhatsApp reminder sheet with the name, the signed balance with the rupee constant
     * removed, the join date, the image and the mobile. customerDetails must be loaded.
     */
    private void sendReminderViaWhatsappBottomSheet(String userName, String date, String image) {
        ReminderBottomSheet reminderBottomSheet = new ReminderBottomSheet();
        String amount = amountTextView.getText().toString().replace(ViewConstant.INDIAN_RUPEE, "");
        Bundle args = new Bundle();
        args.putString("nameSend", userName);
        args.putString("balanceSend", amount);
        args.putString("dateSend", date);
        args.putString("customerProfileImage", image);
        args.putString("mobileNumber", customerDetails.getCustomerMobile());
        reminderBottomSheet.setArguments(args);
        reminderBottomSheet.setCancelable(true);
        reminderBottomSheet.show(getSupportFragmentManager(), "reminderWhatsapp");
    }

    /**
     * Camera output goes to Pictures/Khata Bills/<yyyyMMdd_HHmmss>.jpg in public storage. The path
     * is stored before launch so the result, or a recreated activity, can read it. The file Uri
     * passes because onCreate cleared the VM policy.
     */
    private void openCameraIntent() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageName = timeStamp + ".jpg";
        File localSdcard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File subPath = new File(localSdcard, "Khata Bills");
        if (!subPath.exists()) {
            subPath.mkdirs();
        }
        currentPhotoPath = subPath.getAbsolutePath() + "/" + imageName;
        Uri outputFileUri = Uri.fromFile(new File(currentPhotoPath));
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(cameraIntent, REQUEST_CODE_CLICK_IMAGE_SD_CARD);
    }

    /**
     * Gallery pick with result code PICK_FROM_GALLERY. If no app can handle it, an event is logged
     * and a toast asks the user to check the gallery.
     */
    private void openGalleryIntent() {
        try {
            Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pickPhoto, PICK_FROM_GALLERY);
        } catch (Exception e) {
            FirebaseEvent.setFirebaseEvent("ViewType", "sheet", "GALLERY_EXCEPTION_CUST_DETAILS", context);
            Toast.makeText(CustomerDetailsActivity.this, getResources().getString(R.string.please_ensure_gallery_toast), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Attachment choices: camera, gallery, or removing the picked bill.
     */
    @Override
    public void positiveInteraction(int whichInteraction) {
        switch (whichInteraction) {
            case KhataConstants.CAMERA_TYPE_CONSTANT:
                openCameraIntent();
                break;
            case KhataConstants.GALLERY_TYPE_CONSTANT:
                openGalleryIntent();
                break;
            case KhataConstants.DELETE_TYPE_CONSTANT:
                deleteBillFromImageView();
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Restores the camera path before the base class restores the views.
        if (savedInstanceState != null && savedInstanceState.containsKey("photopath")) {
            currentPhotoPath = savedInstanceState.getString("photopath");
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the camera path so a recreated activity can still load the photo.
        if (currentPhotoPath != null) {
            outState.putString("photopath", currentPhotoPath);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Drops the picked bill and returns the attach area to its empty state.
     */
    private void deleteBillFromImageView() {
        billBitmapImage = null;
        isBillUploaded = false;
        bilImageCustDetailsImg.setImageBitmap(null);
        billLayoutLinear.setVisibility(View.GONE);
        attatchRelativePlaceholder.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the reminder hint only while SHOWN_SKIN is unset.
     */
    private void showAutoReminderSkin(String customerUid) {
        boolean showAutoReminderSkin = sharedPreferences.getBoolean(KhataConstants.SHOWN_SKIN, false);
        if (!showAutoReminderSkin) {
            hideKeyboard();
            showHintSkinForReminder(customerUid);
        }
    }

    private void showHintSkinForReminder(String customerUid) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The flag is written before the hint shows, so skipping the hint also counts as seen.
        editor.putBoolean(KhataConstants.SHOWN_SKIN, true);
        editor.apply();
        final TutoShowcase tutoShowcase = TutoShowcase.from(this);
        tutoShowcase.setListener(() -> {

        });
        tutoShowcase.setContentView(R.layout.customer_details_skin_reminder_layout);
        tutoShowcase.setFitsSystemWindows(true);
        tutoShowcase.onClickContentView(R.id.skip_btn_showcase, view -> {
            tutoShowcase.dismiss();
        });
        // Set opens the reminder dialog when details are loaded; skip only closes the hint.
        tutoShowcase.onClickContentView(R.id.set_btn_showcase, view -> {
            tutoShowcase.dismiss();
            if (customerDetails != null) {
                alertDialogReminder(customerUid);
            }

        });
        tutoShowcase.show();
    }

    /**
     * Share sheet given the customer's mobile, or null when it is not valid.
     */
    private void shareKhataBusinessBottomSheet() {
        if (customerDetails != null) {
            String customerMobile = customerDetails.getCustomerMobile();
            ShareBottomSheet shareBottomSheet = new ShareBottomSheet();
            Bundle args = new Bundle();
            args.putString("mobileNumber", !StringHelper.validateWithStringNull(customerMobile) ? null : customerMobile);
            shareBottomSheet.setArguments(args);
            shareBottomSheet.setCancelable(true);
            shareBottomSheet.show(getSupportFragmentManager(), "visitingCard");
        }
    }

    /**
     * Picks WhatsApp first, then WhatsApp Business, and sets forWhatsappBusiness to match. If
     * storage permission is needed it asks with 999 or 1001; with neither app installed it shows a
     * toast.
     */
    private void sharePdfOnMobileNumber() {
        if (PackageUtils.isPackageAvailableOrNot(PackageUtils.WHATSAPP_PACKAGE_NAME, getApplicationContext())) {
            forWhatsappBusiness = false;
            if (PermissionUtils.isStorageWritePermissionGranted(getApplicationContext()) && PermissionUtils.isStorageReadPermissionGranted(getApplicationContext())) {
                downloadPdfReportProcess();
            } else {
                requestPermissionsForStorageAndCamera(999);
            }
        } else {
            forWhatsappBusiness = true;
            if (PackageUtils.isPackageAvailableOrNot(PackageUtils.WHATSAPP_BUSINESS_PACKAGE_NAME, getApplicationContext())) {
                if (PermissionUtils.isStorageWritePermissionGranted(getApplicationContext()) && PermissionUtils.isStorageReadPermissionGranted(getApplicationContext())) {
                    downloadPdfReportProcess();
                } else {
                    requestPermissionsForStorageAndCamera(1001);
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.toast_txt_whatsapp_not_installed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks for a PDF of the whole history, newest first, with infoShare set so the file is
     * downloaded and sent to the customer's chat.
     */
    private void downloadPdfReportProcess() {
        pdfOrExcel = TransactionReportType.PDF_REPORT.intValue;
        FirebaseEvent.setFirebaseEvent("ViewType", "layout", "CLICK_SHARE_PDF_BUTTON", this.context);
        generatingReports(null, null, pdfOrExcel, true, TransactionOrderType.TIME_DESC.value, true);
    }

    /**
     * Opens the edit screen with the loaded fields; its result returns with code 24. Nothing
     * happens before the details load.
     */
    private void editCustomerDetails(final String customerUid) {
        if (customerDetails != null) {
            Intent intent = new Intent(getApplicationContext(), EditCustomerDetailsActivity.class);
            intent.putExtra("UiD", customerUid);
            intent.putExtra("customerName", customerDetails.getCustomerName());
            intent.putExtra("customerProfileImage", customerDetails.getCustomerProfileImage());
            intent.putExtra("cust_address", customerDetails.getCustomerAddess());
            intent.putExtra("cust_email", customerDetails.getCustomerEmailAddress());
            intent.putExtra("customerMobile", customerDetails.getCustomerMobile());
            if (customerDetails.getCustomerBusinessCategory() != null) {
                intent.putExtra("customerCategoryId", customerDetails.getCustomerBusinessCategory());
            }
            startActivityForResult(intent, 24);
        }
    }

    @Override
    public void onBackPressed() {
        // An open transaction-list fragment is closed first; otherwise the screen finishes through
        // backToListCheck.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getResources().getString(R.string.transactions));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            getSupportFragmentManager().popBackStack();
        } else {
            backToListCheck(false);
        }
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
    }

    @Override
    public void onReportSuccessDownloadAndDeletedCustomer() {
        backToListCheck(true);
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
    }

    /**
     * Shows a removing dialog and starts the delete; onSuccessDelete closes the dialog and returns
     * to the list.
     */
    private void deleteCustomers(String customerUniqueId) {
        progressDialogForDeletingCustomer = new ProgressDialog(this);
        progressDialogForDeletingCustomer.setMessage(getResources().getString(R.string.removing_customer));
        progressDialogForDeletingCustomer.show();
        DeleteCustomerProcess.deleteCustomer(getApplicationContext(), customerUniqueId, this);

    }

    @Override
    public void onSuccessDelete() {
        if (progressDialogForDeletingCustomer != null && progressDialogForDeletingCustomer.isShowing()) {
            progressDialogForDeletingCustomer.dismiss();
        }
        backToListCheck(true);
        overridePendingTransition(R.anim.out_left, R.anim.out_right);
    }

    /**
     * Offers the reminder channel: the WhatsApp bottom sheet, the SMS app or a general share
     * chooser. Each choice closes the dialog.
     */
    private void optionsToSendReminderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = getLayoutInflater().inflate(R.layout.send_reminder_via_dialog, null);
        builder.setView(view);
        LinearLayout whatsappLayout = view.findViewById(R.id.send_via_whatsapp_lay);
        LinearLayout smsLayout = view.findViewById(R.id.send_via_sms_lay);
        LinearLayout otherLayout = view.findViewById(R.id.send_via_more_lay);
        AlertDialog dialog = builder.create();
        whatsappLayout.setOnClickListener(view1 -> {
            if (customerDetails != null) {
                String userName = customerDetails.getCustomerName();
                String date = customerDetails.getJoinDate();
                String image = customerDetails.getCustomerProfileImage();
                if (StringHelper.validateWithStringNull(userName)) {
                    sendReminderViaWhatsappBottomSheet(userName, date, image);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.something_went_wrong_text_toast, Toast.LENGTH_SHORT).show();
                }
            }
            dialog.dismiss();
        });
        smsLayout.setOnClickListener(v -> {
            sendMessage();
            dialog.dismiss();
        });
        otherLayout.setOnClickListener(v -> {
            sendOtherMessage();
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Uses the same texts as sendMessage, put in both EXTRA_TEXT and sms_body so either kind of
     * app picks them up. A balance that truncates to 0 sends only the subject.
     */
    private void sendOtherMessage() {
        if (customerDetails != null) {
            Intent sms_intent2 = new Intent(Intent.ACTION_SEND);
            sms_intent2.setType("text/plain");
            String amount = amountTextView.getText().toString().replaceAll("₹", "");
            double doubleamount = Double.parseDouble(amount);
            int dd = (int) doubleamount;
            String amounts = amount.replace("+", "");
            String amountnone = amount.replace("-", "");
            if (dd != 0) {
                if (dd > 0) {
                    sms_intent2.putExtra(Intent.EXTRA_TEXT, "Dear " + customerDetails.getCustomerName() + ",\n" +
                            "This is a friendly KHATA REMINDER! The available balance \u20B9" + amounts + ". Visit us soon\n" +
                            "Thanks\n" + sharedPreferences
                            .getString(SharedPreferencesConstant.SHOPNAME, null));
                    sms_intent2.putExtra("sms_body", "Dear " + customerDetails.getCustomerName() + ",\n" +
                            "This is a friendly KHATA REMINDER! The available balance \u20B9" + amounts + ". Visit us soon\n" +
                            "Thanks\n" + sharedPreferences
                            .getString(SharedPreferencesConstant.SHOPNAME, null));
                } else {
                    sms_intent2.putExtra(Intent.EXTRA_TEXT, "Dear " + customerDetails.getCustomerName() + ",\n" +
                            "Just a reminder! I haven't received khata payment of \u20B9" + amountnone + " Please pay." + "\nThanks,\n" + sharedPreferences
                            .getString(SharedPreferencesConstant.SHOPNAME, null));
                    sms_intent2.putExtra("sms_body", "Dear " + customerDetails.getCustomerName() + ",\n" +
                            "Just a reminder! I haven't received khata payment of \u20B9" + amountnone + " Please pay." + "\nThanks,\n" + sharedPreferences
                            .getString(SharedPreferencesConstant.SHOPNAME, null));
                }
            }
            sms_intent2.putExtra(Intent.EXTRA_SUBJECT, "Reminder!!!");
            startActivity(Intent.createChooser(sms_intent2, "Send Reminder"));
        }
    }

    @Override
    public void onDetatchRemiderbottomSheet() {

    }

    /**
     * The password is confirmed, so the flow moves on to the delete confirmation.
     */
    @Override
    public void onInteraction(String message) {
        dialogForDeletingCustomer();
    }

    /**
     * Reloads the customer data and transactions.
     */
    @Override
    public void onNegativeResult() {
        String customerUid = getIntent().getStringExtra("UiD");
        if (StringHelper.validateWithStringNull(customerUid)) {
            getAllCustomerDataWithProgressBar(customerUid);
            refreshList(customerUid);
        }
    }

    @Override
    public void onPositiveResult(int result) {

    }

    /**
     * Passes the sheet's range, format, sharing choice and order on to generatingReports.
     */
    @Override
    public void onFilterSelect(int pdfOrExcel, String sDates, String eDates,
                               boolean infoShare, int orderType, boolean includeMultiUserInfo) {
        generatingReports(sDates, eDates, pdfOrExcel, infoShare, orderType, includeMultiUserInfo);
    }

    /**
     * Encodes the UPI link as a 300 by 300 QR code at error-correction level H, the highest of the
     * four QR levels; CreateQRCode may cover a fifth of each side with a centre logo. Any failure
     * returns null and the share goes out as text.
     */
    public Uri setQrCodeData(String str) {
        try {
            String CHARACTER_SET = "UTF-8";
            Map hintMap = new HashMap();
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            return CreateQRCode(str, CHARACTER_SET, hintMap, 300, 300);
        } catch (Exception e) {
            Log.e("QrGenerate", e.getMessage());
            return null;
        }

    }

    /**
     * Draws set modules in the zdark_3 colour and the rest in white. If qr_code_logo_status is
     * "YES", the shop image is fetched, cropped to a circle and placed at the centre. The result
     * is saved through ShareUtils and its Uri returned.
     */
    public Uri CreateQRCode(String str, String CHARACTER_SET, Map hintMap, int QRcodeHeight, int QRcodeWidth) {
        Uri uri = null;
        try {
            String data = new String(str.getBytes(CHARACTER_SET), CHARACTER_SET);
            BitMatrix bitMatrix = new MultiFormatWriter().encode(data, BarcodeFormat.QR_CODE, QRcodeWidth, QRcodeHeight, hintMap);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];

            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; ++x) {
                    pixels[offset + x] = bitMatrix.get(x, y) ? ResourcesCompat.getColor(getResources(), R.color.zdark_3, null) : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            Bitmap ShopLogo = null;
            // The logo is fetched from the stored shopProfileImage URL on the calling thread and
            // blocks until done.
            if ((sharedPreferences.getString("qr_code_logo_status", null) != null) && (sharedPreferences.getString("qr_code_logo_status", null).equals("YES"))) {
                String shopProfileImage = (sharedPreferences.getString("shopProfileImage", null));
                Log.e("shopProfileImage12", shopProfileImage);
                ShopLogo = getHttpUrlToBitmap(shopProfileImage);

            }
            if (ShopLogo != null) {
                ShopLogo = getCroppedBitmap(ShopLogo);
                Bitmap myLogo = mergeBitmaps(ShopLogo, bitmap);
                // Either way the bitmap is saved through ShareUtils.saveQrImageExternal; a failure
                // leaves uri null.
                uri = ShareUtils.saveQrImageExternal(myLogo, getApplicationContext());
            } else {
                Bitmap myLogo = bitmap;
                uri = ShareUtils.saveQrImageExternal(myLogo, getApplicationContext());
            }
            if (uri != null) {
                Log.e("QrGenerate1234", uri.toString());
            }
        } catch (Exception e) {
            Log.e("QrGenerate", e.getMessage());
        }
        return uri;
    }

    /**
     * Share sheet choices: 2 runs the WhatsApp image share on a background task, 1 opens SMS with
     * the customer's number, and 3 opens a plain-text chooser.
     */
    @Override
    public void onPositiveInteraction(int whichInteraction) {
        switch (whichInteraction) {
            case 2:
                FirebaseEvent.setFirebaseEvent("ViewType", "sheet", "SHARE_FROM_CUSTOM_MENU_WHATSAPP", context);
                new ShareKhataBusiness().execute();
                break;
            case 1:
                FirebaseEvent.setFirebaseEvent("ViewType", "sheet", "SHARE_FROM_CUSTOM_MENU_MESSAGE", context);
                if (customerDetails != null) {
                    String customerMobile = customerDetails.getCustomerMobile();
                    ShareUtils.shareKhataBusinessViaMessageWithMobileNumber(!StringHelper.validateWithStringNull(customerMobile) ? null : customerMobile, getApplicationContext());
                }
                break;
            case 3:
                FirebaseEvent.setFirebaseEvent("ViewType", "sheet", "SHARE_FROM_CUSTOM_MENU_OTHER", context);
                shareWithoutImage();
                break;
        }
    }

    /**
     * Masks the image to a circle of radius width/2 at its centre. The circle is drawn first, and
     * SRC_IN then keeps the image only inside it, so a 200 by 200 logo gets transparent corners.
     */
    public Bitmap getCroppedBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Runs shareProcess from doInBackground; the pre and post steps are empty.
     */
    public class ShareKhataBusiness extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(String... strings) {
            shareProcess();
            return "";
        }

        @Override
        public void onPostExecute(String s) {
        }
    }

    /**
     * Overlays the logo, scaled to a fifth of each side, at the centre. For a 300 by 300 QR the
     * logo is 60 by 60 at (120, 120).
     */
    public Bitmap mergeBitmaps(Bitmap overlay, Bitmap bitmap) {
        Bitmap combined = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(combined);
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        canvas.drawBitmap(bitmap, new Matrix(), null);
        Bitmap centreBitmap = Bitmap.createScaledBitmap(overlay, canvasWidth / 5, canvasHeight / 5, true);
        int centreX = (canvasWidth - centreBitmap.getWidth()) / 2;
        int centreY = (canvasHeight - centreBitmap.getHeight()) / 2;
        canvas.drawBitmap(centreBitmap, centreX, centreY, null);
        return combined;

    }

    /**
     * Reports the screen view each time the screen comes to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        CustomAppActivity.trackScreenView("CustomerDetailsActivity");
    }



}
