/*
 * Shows a tip in a bottom sheet, filled from a JSON string passed as the "response" argument.
 * onCreateView inflates the layout and hands it to layoutSettingsAndListeners, which sets the
 * texts, the image and the two buttons from that JSON and wires their clicks. The host must call
 * setBitmap before the view is created, because the bitmap is read once while the view is built.
 */
package daldatix.khataforbusiness.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;

import org.json.JSONObject;

public class TipOfTheDayBottomSheet extends BottomSheetDialogFragment {

    /**
     * Read only while the view is built, so setting it after the sheet is shown does not change
     * the image.
     */
    public Bitmap bitmap;

    public SharedPreferences sharedPreferences;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // getActivity is null before the fragment is attached, in which case the preferences stay
        // null.
        if(getActivity() != null) {
            sharedPreferences = getActivity().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE,
                    Context.MODE_PRIVATE);
        }
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_for_tip_of_the_day, container, false);

        layoutSettingsAndListeners(view, getArguments());

        return view;

    }





    /**
     * All four strings are read before any setText, so a payload without "heading" sets no text at
     * all. Any missing key or wrong type throws inside the try and is logged. The views not yet
     * handled then keep their inflated state and get no click handlers.
     */
    private void layoutSettingsAndListeners(View view, Bundle bundle) {
        ImageView tipsImg = view.findViewById(R.id.tip_img);
        LinearLayout linearWebUrl = view.findViewById(R.id.linear_web_url);
        TextView messageTv = view.findViewById(R.id.tip_message_tv);
        TextView titleTv = view.findViewById(R.id.tip_title_tv);
        TextView positiveBtnTv = view.findViewById(R.id.tip_first_button_tv);
        TextView negativeBtnTv = view.findViewById(R.id.tip_second_button_tv);
        TextView headingTv = view.findViewById(R.id.tip_heading_tv);
        CardView posBtn = view.findViewById(R.id.tip_first_btn);
        CardView negBtn = view.findViewById(R.id.tip_second_btn);

        if(bundle != null){
            String details = bundle.getString("response");

            // With no "response" string, the layout stays exactly as inflated.
            if(details == null){
                return;
            }

            try {
            JSONObject object = new JSONObject(details);

                String title = object.getString("title");
                String message = object.getString("message");
                String heading = object.getString("heading");
                String screenType = object.getString("screen_type");
                titleTv.setText(title);
                messageTv.setText(message);
                headingTv.setText(heading);

                // A null bitmap removes the image from the layout instead of leaving an empty
                // space.
                if(bitmap != null){
                    tipsImg.setImageBitmap(bitmap);
                }else{
                    tipsImg.setVisibility(View.GONE);
                }

                // This flag controls the negBtn card, and "dialog_first_button_text" becomes its
                // label. When the flag is false, that text key is never read, so it may be absent.
                if(object.getBoolean("showFirstButton")){
                    negBtn.setVisibility(View.VISIBLE);
                    String negativeBtnText = object.getString("dialog_first_button_text");
                    negativeBtnTv.setText(negativeBtnText);
                } else {
                    negBtn.setVisibility(View.GONE);
                }

                // In the same way, "showSecondButton" controls the posBtn card, labelled from
                // "dialog_second_button_text".
                if(object.getBoolean("showSecondButton")){
                    posBtn.setVisibility(View.VISIBLE);
                    String positiveBtnText = object.getString("dialog_second_button_text");
                    positiveBtnTv.setText(positiveBtnText);
                }else{
                    posBtn.setVisibility(View.GONE);
                }

                // The positiveBtnTv label only closes the sheet.
                positiveBtnTv.setOnClickListener((v)->{
                    dismiss();
                });

                negativeBtnTv.setOnClickListener((v)->{
                    try {
                        // screen_type must hold a fully qualified class name that can be started
                        // as an Activity. An unknown name throws ClassNotFoundException, which is
                        // logged, and no screen opens.
                        Class navigateToClass = Class.forName(screenType);
                        Intent i = new Intent(getContext(), navigateToClass);
                        startActivity(i);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                });

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        linearWebUrl.setOnClickListener((v)->{
            return;
        });
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
