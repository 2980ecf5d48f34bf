/*
 * Bottom sheet with three share choices that passes each tap to the host activity as an integer
 * code through InteractionShare: 2 for the WhatsApp row, 1 for message and 3 for other. A tap does
 * not dismiss the sheet, so closing it is left to the host.
 */
package daldatix.khataforbusiness.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;

public class ShareBottomSheet extends BottomSheetDialogFragment {
    public interface InteractionShare {
        void onPositiveInteraction(int option);
    }

    public InteractionShare interaction;
    public SharedPreferences sharedPreferences;
    public LinearLayout whatsappLinear,
            messageLinear, otherlinear;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        try {
            interaction = (InteractionShare) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Preferences are loaded only when an activity is already attached, and before the
        // superclass onCreate runs.
        if (getActivity() != null)
            sharedPreferences = getActivity().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_khata_app_layout, container, false);
        layoutSettings(view);
        listeners();
        return view;
    }

    /**
     * All three row ids must be present in share_khata_app_layout, since listeners sets click
     * handlers on each with no null check.
     */
    private void layoutSettings(View view) {
        whatsappLinear = view.findViewById(R.id.share_via_whatsapp_lin);
        messageLinear = view.findViewById(R.id.share_via_message_lin);
        otherlinear = view.findViewById(R.id.share_via_other_lin);
    }

    private void listeners() {
        whatsappLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interaction.onPositiveInteraction(2);
            }
        });

        messageLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interaction.onPositiveInteraction(1);
            }
        });

        otherlinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interaction.onPositiveInteraction(3);
            }
        });
    }
}
