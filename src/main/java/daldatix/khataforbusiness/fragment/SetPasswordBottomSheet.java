/*
 * Bottom sheet offering to set a password or to skip. Set password dismisses the sheet and, when a
 * mobile number is stored under "mobileNumber" in the shared preferences, starts OTPVerifyActivity
 * marked as coming from inside the app. Skip reports the stored "has_user_password" flag to the
 * host through SetPasswordInteraction and then dismisses.
 */
package daldatix.khataforbusiness.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.acticvity.OTPVerifyActivity;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.utility.StringHelper;

public class SetPasswordBottomSheet extends BottomSheetDialogFragment {

    public interface SetPasswordInteraction {
        void setPasswordPositive(boolean hasPasswordSet);
    }

    public SetPasswordInteraction setPasswordBottomSheet;
    public SharedPreferences sharedPreferences;
    public Button setPasswordbtn;
    public TextView skipTv;

    /**
     * The host activity becomes the callback target; a host Activity that does not implement
     * SetPasswordInteraction fails the cast, and the rethrown exception carries its name.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        try {
            setPasswordBottomSheet = (SetPasswordInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        sharedPreferences = inflater.getContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        View view = inflater.inflate(R.layout.set_password_layout, container, false);
        layoutSettings(view);
        listeners();
        return view;
    }

    private void layoutSettings(View view) {
        skipTv = view.findViewById(R.id.skip_btn_pswrd);
        setPasswordbtn = view.findViewById(R.id.set_password_btn_pswrd);
    }

    private void listeners() {
        setPasswordbtn.setOnClickListener(v -> {
            dismiss();
            // The number is read after the dismiss; without a valid number only a toast is shown.
            String mobileNo = sharedPreferences.getString("mobileNumber", null);
            if (StringHelper.validateWithStringNull(mobileNo))
                changePassword(mobileNo);
            else
                Toast.makeText(getContext(), "Unable to fetch your mobile number", Toast.LENGTH_SHORT).show();
        });
        skipTv.setOnClickListener(v -> {
            // A missing flag counts as false, so the host gets false when no password state was
            // ever saved.
            setPasswordBottomSheet.setPasswordPositive(sharedPreferences.getBoolean("has_user_password", false) ? true : false);
            dismiss();
        });
    }

    /**
     * Passes the number and the FROM_INSIDE source to OTP verification, with clear-top and
     * clear-task flags on the intent.
     */
    private void changePassword(String mobileNo) {
        Intent intent = new Intent(getActivity(), OTPVerifyActivity.class);
        intent.putExtra(KhataConstants.OTP_VERFICATION_FROM, KhataConstants.FROM_INSIDE);
        intent.putExtra("mobileNumber", mobileNo);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
