/*
 * Shows a bottom sheet of attachment actions (camera, gallery, delete) and reports the tapped one
 * to the host activity as a KhataConstants value, then closes the sheet. onCreateView binds views,
 * then wires listeners, then applies the arguments. The arguments pick the label and image of the
 * view/remove row and may hide the delete row. show adds the sheet with a plain fragment
 * transaction and logs any exception instead of throwing it.
 */
package daldatix.khataforbusiness.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;

public class SelectAttatchmentBottomSheet extends BottomSheetDialogFragment {

    public TextView viewOrRemoveTv;
    public ImageView viewOrRemoveImage;

    public RelativeLayout cameraRelative, galleryRelative, deleteRelative;

    /**
     * Host activity, cast in onAttach; it must be set before any row is tapped.
     */
    public AttachmentInteraction interaction;

    private void layoutSettings(View view){
        viewOrRemoveTv = view.findViewById(R.id.remove_or_view_tv);
        viewOrRemoveImage = view.findViewById(R.id.remove_or_view_image_img);

        cameraRelative = view.findViewById(R.id.camera_type_relative);
        galleryRelative = view.findViewById(R.id.gallery_type_relative);
        deleteRelative = view.findViewById(R.id.delete_type_relative);
    }

    /**
     * Each row sends its constant before dismissing, so the host receives the choice even though
     * the sheet then closes.
     */
    private void listeners(){
        cameraRelative.setOnClickListener(view -> {
            interaction.positiveInteraction(KhataConstants.CAMERA_TYPE_CONSTANT);
            this.dismiss();
        });

        galleryRelative.setOnClickListener(view -> {
            interaction.positiveInteraction(KhataConstants.GALLERY_TYPE_CONSTANT);
            this.dismiss();
        });

        deleteRelative.setOnClickListener(view -> {
            interaction.positiveInteraction(KhataConstants.DELETE_TYPE_CONSTANT);
            this.dismiss();
        });
    }

    /**
     * Without arguments nothing changes and the delete row stays visible. getBoolean returns false
     * for a missing key, so a bundle lacking "fromEdit" shows the remove text and image. A bundle
     * lacking "isBillUploaded" hides the delete row.
     */
    private void setValues(){
        Bundle bundle = getArguments();
        if (bundle != null){
            boolean isFromEdit = bundle.getBoolean("fromEdit");
            if (isFromEdit){
                viewOrRemoveTv.setText(getResources().getString(R.string.view));
                viewOrRemoveImage.setBackgroundResource(R.drawable.view_bill_img);
            }
            else{
                viewOrRemoveTv.setText(getResources().getString(R.string.remove_text));
                viewOrRemoveImage.setBackgroundResource(R.drawable.remove_img);
            }

            boolean isBillUploaded = bundle.getBoolean("isBillUploaded");
            if (!isBillUploaded) deleteRelative.setVisibility(View.GONE);
        }
    }

    public interface AttachmentInteraction{
        void positiveInteraction(int value);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        Activity activity = null;

        if(context instanceof Activity)
            activity = (Activity) context;

        try {
            // If the host does not implement AttachmentInteraction, the cast fails and is rethrown
            // with a message naming the activity.
            interaction = (AttachmentInteraction) activity;
        }catch (ClassCastException cce){
            throw new ClassCastException(activity.toString() + " must implement SelectAttatchmentBottomSheet.AttatchmentInteraction");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_attatchment_type, container, false);

        layoutSettings(view);
        listeners();
        setValues();

        return view;
    }

    /**
     * Writes a single fixed key/value pair into the outgoing state bundle.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
    }

    /**
     * Adds this fragment through a transaction on the given manager. commit schedules the change
     * rather than applying it at once, and any exception raised while doing so is only logged, so
     * the sheet may not appear.
     */
    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (Exception e) {
            Log.d("ABSDIALOGFRAG", "Exception", e);
        }
    }
}
