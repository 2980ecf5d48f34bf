/*
 * A bottom sheet that asks for a mobile number to be called back on, prefilled from the saved
 * mobileNumber preference. The call button accepts only a trimmed 10-character entry, passes it to
 * the host activity through CallbackInteraction and closes the sheet. Any other length shows an
 * error that clears on the next edit, and the other button just dismisses.
 */
package daldatix.khataforbusiness.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputLayout;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;

public class CallbackBottomSheet extends BottomSheetDialogFragment {

    public CallbackInteraction callbackInteraction;
    public SharedPreferences sharedPreferences;
    public EditText mobilEditText;
    public VolleySingleton volleySingleton;
    public TextInputLayout textInputLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity=null;
        // Only an Activity context is cast. A host activity that does not implement
        // CallbackInteraction makes attaching fail with a ClassCastException that names it.
        if(context instanceof Activity){
            activity= (Activity) context;
        }
        try{
            callbackInteraction=(CallbackInteraction) activity;
        }catch(ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement CallbackInteraction");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {


        // Asks the dialog window to resize with the soft keyboard so the field and buttons stay
        // visible; any failure here is ignored.
        try {
            if(getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        } catch (Exception e) {

        }

        volleySingleton = VolleySingleton.getInstance(getActivity());


        sharedPreferences = inflater.getContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE,Context.MODE_PRIVATE);

        View v= inflater.inflate(R.layout.call_back_bottom_sheet,container,false);
        mobilEditText = v.findViewById(R.id.callback_edit_text);
        textInputLayout = v.findViewById(R.id.callback_number_tip);
        Button callButton = v.findViewById(R.id.call_me_bs_btn);
        Button noButton = v.findViewById(R.id.no_bs_btn);

        // A saved number prefills the field with the cursor placed at its end; otherwise the field
        // starts empty.
        String savedMobile = sharedPreferences.getString("mobileNumber",null);
        if(StringHelper.validateWithStringNull(savedMobile)) {
            mobilEditText.setText(savedMobile);
            try {
                mobilEditText.setSelection(mobilEditText.length());
            } catch (Exception ignored) {

            }

        } else {
            mobilEditText.setText("");
        }

        callButton.setOnClickListener(callListener);
        noButton.setOnClickListener(cancelListener);

        mobilEditText.addTextChangedListener(textChange);

        return v;
    }

    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    public View.OnClickListener callListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String mobilenumber = mobilEditText.getText().toString().trim();

            // Only the length is checked. For example, " 9876543210 " trims to 10 characters and
            // is accepted, while 98765 shows the error on the input layout.
            if(mobilenumber.length()==10 ){
                // The host receives the number before the sheet closes.
                callbackInteraction.callbackPositive(mobilenumber);
                dismiss();
            } else {
                textInputLayout.setError(getResources().getString(R.string.enter_user_name1));
            }
        }
    };

    public TextWatcher textChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any change to the text clears the error set by callListener.
            textInputLayout.setError(null);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };



    /**
     * Implemented by the host activity, as enforced in onAttach, to receive the accepted number.
     */
    public interface CallbackInteraction {
        public void callbackPositive(String mobileNumber);
    }


}
