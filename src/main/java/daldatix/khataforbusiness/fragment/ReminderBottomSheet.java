/*
 * Builds a payment-reminder card for one customer in a bottom sheet and shares it as an image with
 * text through WhatsApp. onCreateView reads the customer name, balance and profile image URL from
 * the arguments, fills the card through setValues with today's date, and wires the send button to
 * takeScreenShot. That method hides controls, captures the card layout as a bitmap, and passes it
 * to shareDirectlyOnWhatsappMethod. The bitmap is saved to MediaStore and sent with a message
 * whose wording depends on the sign of the balance. onResume restores the hidden controls, so the
 * card is editable again after returning from the share.
 */
package daldatix.khataforbusiness.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.utility.PackageUtils;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.ViewConstant;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ReminderBottomSheet extends BottomSheetDialogFragment {
    public EditText additionalEdt;
    public TextView paymentReminderText,customerNameText,amountText,duesAsOnText,dateText;

    public ImageView profileImage,profileImagePlaceholder;
    public Button sendReminderBtn;
    public FirebaseCrashlytics crashlytics;
    public SharedPreferences sharedPreferences;
    public ReminderInteraction reminderInteraction;
    public interface ReminderInteraction{
        void onDetatchRemiderbottomSheet();
    }

    /**
     * The host activity must implement ReminderInteraction; otherwise the cast throws and is
     * rethrown with a message naming the interface. If the context is not an Activity, activity
     * stays null and casting null succeeds, so reminderInteraction is left null.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Activity activity=null;
        if (context instanceof Activity){
            activity = (Activity) context;
        }
        try {
            reminderInteraction=(ReminderInteraction)activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ReminderBottomSheet.ReminderInteraction");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Lets the dialog window resize when the soft keyboard opens, so the note field can stay
        // visible. Any exception here, such as getDialog() returning null, is swallowed and the
        // sheet is built anyway.
        try {
            if(getDialog().getWindow()!=null){
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }catch (Exception e){

        }
        View view = inflater.inflate(R.layout.reminder_whatsapp_layout, container, false);
        sharedPreferences=inflater.getContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        layoutSettings(view);
        crashlytics=FirebaseCrashlytics.getInstance();

        // The card shows the current day as day/month/four-digit year. The English locale keeps
        // the digits and separators from changing with the device language.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        Date date=new Date();
        String dateString=simpleDateFormat.format(date);
        Bundle bundle=getArguments();
        // Without arguments nothing is filled in and the send button gets no listener, so tapping
        // it does nothing.
        if (bundle!=null){
            String nameSend=bundle.getString("nameSend");
            String balanceSend=bundle.getString("balanceSend");
            String profileCustomer=bundle.getString("customerProfileImage");

            // The balance string is captured here and parsed later in
            // shareDirectlyOnWhatsappMethod to choose the message wording.
            sendReminderBtn.setOnClickListener(v-> takeScreenShot(view,balanceSend));
            setValues(nameSend,balanceSend,dateString,profileCustomer);
        }
        return view;
    }

    private void layoutSettings(View view) {
        profileImage=view.findViewById(R.id.profile_for_reminder_img);
        profileImagePlaceholder=view.findViewById(R.id.profile_image_placeholder_img);
        additionalEdt=view.findViewById(R.id.additional_edit_text);
        paymentReminderText=view.findViewById(R.id.payment_reminder_title_text);
        customerNameText=view.findViewById(R.id.customer_name_text_value);
        amountText=view.findViewById(R.id.amount_text_value);
        dateText=view.findViewById(R.id.date_reminder_text);
        duesAsOnText=view.findViewById(R.id.dues_as_on_text_view);
        sendReminderBtn=view.findViewById(R.id.take_screenshot_btn);
    }

    /**
     * Only URLs that pass StringHelper's check are loaded. Spaces become %20 so the request URL
     * stays valid. The 0, 0 arguments set no default or error drawable, so the view keeps its
     * content while loading or on failure.
     */
    private void loadImage(String url,ImageView imageView){
        if (StringHelper.validateWithStringNull(url)){
            VolleySingleton volleySingleton=VolleySingleton.getInstance(getActivity());
            url=url.replace(" ","%20");
            ImageLoader imageLoader = volleySingleton.getImageLoader();
            imageLoader.get(url, ImageLoader.getImageListener(imageView, 0, 0));
        }

    }
    /**
     * The amount is shown as passed, and its value picks the colour and caption. For example, "0"
     * is black with no caption, "150" is green with the balance-on-us caption, and "-150" is red
     * with the dues caption. A non-numeric amount makes Double.parseDouble throw
     * NumberFormatException. With an image URL the real image view is shown and loaded; without
     * one the placeholder is shown instead.
     */
    private void setValues(String name, String amount, String date, String customerImage){
        if (StringHelper.validateWithStringNull(name)){
            customerNameText.setText(name);
        }
        if (StringHelper.validateWithStringNull(amount)){
            if (Double.parseDouble(amount)>=0){
                if (Double.parseDouble(amount)==0){
                    amountText.setText(ViewConstant.INDIAN_RUPEE+" "+amount);
                    amountText.setTextColor(getResources().getColor(R.color.black_87));
                    duesAsOnText.setText("");
                }else {
                    amountText.setText(ViewConstant.INDIAN_RUPEE+" "+amount);
                    amountText.setTextColor(getResources().getColor(R.color.green_credit));
                    duesAsOnText.setText(getResources().getString(R.string.balance_on_us_text));
                }

            }else {
                amountText.setText(ViewConstant.INDIAN_RUPEE+" "+amount);
                amountText.setTextColor(getResources().getColor(R.color.lapp_red));
                duesAsOnText.setText(getResources().getString(R.string.dues_as_on_reminder_text));
            }
        }
        if (StringHelper.validateWithStringNull(date)){
            dateText.setText(""+date);
        }
        if (StringHelper.validateWithStringNull(customerImage)){
            profileImage.setVisibility(View.VISIBLE);
            loadImage(customerImage,profileImage);
            profileImagePlaceholder.setVisibility(View.GONE);
        }else {
            profileImage.setVisibility(View.GONE);
            profileImagePlaceholder.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Controls that should not appear in the image are hidden before the capture. An empty note
     * field is removed, a filled one loses focus so no cursor shows, the send button is hidden and
     * the title switches to the reminder wording. The drawing cache of reminder_layout_screenshot
     * then becomes the bitmap. onResume and the not-installed branch restore the controls.
     */
    private void takeScreenShot(View view,String totalBalance){

        if (additionalEdt.getText().toString().isEmpty()){
            additionalEdt.setVisibility(View.GONE);
        }else {
            additionalEdt.setVisibility(View.VISIBLE);
            additionalEdt.clearFocus();
        }
        sendReminderBtn.setVisibility(View.GONE);
        paymentReminderText.setText(getResources().getString(R.string.payment_reminder));
        LinearLayout linearLayout=view.findViewById(R.id.reminder_layout_screenshot);
        linearLayout.setDrawingCacheEnabled(true);
        shareDirectlyOnWhatsappMethod(linearLayout.getDrawingCache(),totalBalance);
    }
    /**
     * The parsed balance decides the message: below zero it reads as money owed, and zero or above
     * as an advance held. Attaching the image is best-effort: if saving it throws, the error is
     * logged to Crashlytics and the text is still sent.
     */
    private void shareDirectlyOnWhatsappMethod(Bitmap bitmap, String reminderBalanceValue) {
        final String balanceText;
        double balance = Double.parseDouble(reminderBalanceValue);
        // The shop name is read with a null default, so an unset name is concatenated into the
        // greeting as the word null.
        String shopName = sharedPreferences.getString(SharedPreferencesConstant.SHOPNAME,null);
        if (getActivity() != null) {
            if (PackageUtils.isPackageAvailableOrNot(
                    PackageUtils.WHATSAPP_PACKAGE_NAME, getActivity())) {
                Intent waIntent = new Intent(Intent.ACTION_MAIN);
                try {
                    waIntent.putExtra(Intent.EXTRA_STREAM, getImageUriFromBitmap(getActivity(),bitmap));
                } catch (Exception e) {
                    crashlytics.log(
                            "Whatsapp_share_exception " + e);
                    e.printStackTrace();
                }
                if(getArguments()!=null) {
                    String mobileNumber = getArguments().getString("mobileNumber");
                    if (StringHelper.validateWithStringNull(mobileNumber) && !mobileNumber.isEmpty()) {
                        String mobile = "+91" + mobileNumber;
                        String WhatsappId = mobile.replace("+", "").
                                replace(" ", "");
                        // Address the chat to the customer's WhatsApp id.
                        waIntent.putExtra("jid", WhatsappId + "@s.whatsapp.net");
                    }
                }
                if (balance < 0) {
                    balanceText = "Dear " + shopName
                            + " Customer,\nYour payment of \u20B9 "
                            + reminderBalanceValue +
                            " is still pending.\nCheck your transaction history @ http://shop.example/history \nVisit us soon!\n";
                } else {
                    balanceText = "Dear " + shopName
                            + " Customer, \nA gentle reminder of your advance amount left on us.\nNet available Balance: \u20B9 " + reminderBalanceValue
                            + "\nDetails @ http://shop.example/history\nVisit us soon!\n";
                }
                waIntent.putExtra(android.content.Intent.EXTRA_TEXT, balanceText);
                // ACTION_SEND replaces the ACTION_MAIN used at construction, so the extras set
                // above travel with a send intent limited to that package and typed as PNG. The
                // chooser then wraps it.
                waIntent.setAction(Intent.ACTION_SEND);
                waIntent.setPackage(PackageUtils.WHATSAPP_PACKAGE_NAME);
                waIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                waIntent.setType("image/png");
                startActivity(Intent.createChooser(waIntent, "Share Via..."));

            } else {
                // When the app is not installed, the controls hidden for the capture are brought
                // back so the user can edit and try again.
                Toast.makeText(getActivity(), R.string.toast_txt_whatsapp_not_installed,
                        Toast.LENGTH_SHORT).show();
                additionalEdt.setVisibility(View.VISIBLE);
                sendReminderBtn.setVisibility(View.VISIBLE);
                paymentReminderText.setText(getResources().getString(R.string.payment_status_text));
            }
        }
    }

    /**
     * Inserts the bitmap into the shared image collection under the title "title" and returns its
     * content URI. If the insert returns null, Uri.parse throws, and the caller's catch logs it.
     */
    private Uri getImageUriFromBitmap(Activity context, Bitmap bitmap) {
        String value = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "title", null);
        return Uri.parse(value);
    }

    /**
     * Runs when the user comes back from the share. It undoes the changes takeScreenShot made, so
     * the card is editable again.
     */
    @Override
    public void onResume() {
        super.onResume();
        additionalEdt.setVisibility(View.VISIBLE);
        sendReminderBtn.setVisibility(View.VISIBLE);
        paymentReminderText.setText(getResources().getString(R.string.payment_status_text));
    }


}
