/*
 * Shows a bottom sheet with four business card designs in a swipeable pager with indicator dots,
 * and shares the visible card as an image. Each share tap snapshots the card layout into a bitmap
 * and hands it to the FileFromBitmap task. That task writes a JPEG off the main thread and then,
 * back on it, routes the file by platform code: 1 to shareBusinessCard, 2 to shareOnMessenger, 3
 * to shareOnInstagram. The fromCustomerDetails argument chooses between showing one tappable card
 * or the row of platform buttons.
 */
package daldatix.khataforbusiness.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.adapter.BusinessCardAdapter;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.fragment.BusinessCardFragments.BusinessCard1;
import daldatix.khataforbusiness.fragment.BusinessCardFragments.BusinessCard2;
import daldatix.khataforbusiness.fragment.BusinessCardFragments.BusinessCard3;
import daldatix.khataforbusiness.fragment.BusinessCardFragments.BusinessCard4;
import daldatix.khataforbusiness.utility.PackageUtils;
import daldatix.khataforbusiness.utility.StringHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BusinessCardFragment extends BottomSheetDialogFragment {

    /**
     * Root of the card area; its drawing cache is the bitmap that gets shared.
     */
    public LinearLayout linearLayout;
    public SharedPreferences sharedPreferences;
    /**
     * One dot per pager page, built by setupPagerIndidcatorDots; it must exist before any
     * page-selection callback indexes into it.
     */
    public ImageView[] ivArrayDotsPager;
    public LinearLayout slidersDotsLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Preferences are loaded only while attached to an activity; otherwise the field stays
        // null.
        if(getActivity() != null)
        sharedPreferences = getActivity().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE,Context.MODE_PRIVATE);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.visiting_card_layout,container,false);
        linearLayout = v.findViewById(R.id.linear_layout_for_business_card);
        final ViewPager viewPager = v.findViewById(R.id.view_pager_business_card);
        // All callbacks of this listener are empty; the dot tracking is done by the second
        // listener added further down.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        slidersDotsLayout = v.findViewById(R.id.slider_dots_business_card);
        // With four pages, a limit of 4 keeps every other page alive around the current one, so
        // all four card fragments stay created while swiping.
        viewPager.setOffscreenPageLimit(4);
        BusinessCardAdapter sampleFragmentPagerAdapter = new BusinessCardAdapter(getChildFragmentManager());

        if(getActivity() != null) {
            BusinessCard1 businessCard1 = new BusinessCard1();
            BusinessCard2 businessCard2 = new BusinessCard2();
            BusinessCard3 businessCard3 = new BusinessCard3();
            BusinessCard4 businessCard4 = new BusinessCard4();
            // Pages are added in the order 1, 4, 3, 2, so pager position 1 shows BusinessCard4 and
            // position 3 shows BusinessCard2.
            sampleFragmentPagerAdapter.addFragment(businessCard1);
            sampleFragmentPagerAdapter.addFragment(businessCard4);
            sampleFragmentPagerAdapter.addFragment(businessCard3);
            sampleFragmentPagerAdapter.addFragment(businessCard2);

            // Without an activity no adapter is set and the pager stays empty, but the dots are
            // still built below.
            viewPager.setAdapter(sampleFragmentPagerAdapter);

        }

        // The dots must be built before index 0 is marked active. ViewPager does not call
        // onPageSelected for the initial page, so the first dot is highlighted by hand.
        setupPagerIndidcatorDots();
        ivArrayDotsPager[0].setImageResource(R.drawable.active_dots);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // Every dot is reset and then the selected one is lit; for example, swiping to
                // position 2 leaves only the third dot active. Positions run 0 to 3, matching the
                // four dots.
                for(int i =0;i<ivArrayDotsPager.length; i++) {
                    ivArrayDotsPager[i].setImageResource(R.drawable.non_active_dots);
                }

                ivArrayDotsPager[position].setImageResource(R.drawable.active_dots);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        CardView ll = v.findViewById(R.id.card_for_visiting_card);
        LinearLayout linearLayoutOptions = v.findViewById(R.id.linear_options_visiting_card);
        final ImageView whatsappImage = v.findViewById(R.id.whatsapp_img);
        final ImageView fbImage = v.findViewById(R.id.fb_img);
        final ImageView instaImage = v.findViewById(R.id.insta_img);

        whatsappImage.setOnClickListener(view -> {
            // Enabling the cache before reading it makes getDrawingCache render the card currently
            // shown into a bitmap; onResume turns the flag off again.
            linearLayout.setDrawingCacheEnabled(true);
            Bitmap b = linearLayout.getDrawingCache();
            // Code 1 with true sends a general share pinned to PackageUtils.WHATSAPP_PACKAGE_NAME.
            new FileFromBitmap(b,getActivity(),true,1).execute();
        });

        fbImage.setOnClickListener(view-> {
            linearLayout.setDrawingCacheEnabled(true);
            Bitmap b = linearLayout.getDrawingCache();
            // Code 2 routes to shareOnMessenger; the boolean is read only for code 1.
            new FileFromBitmap(b,getActivity(),false,2).execute();
        });

        instaImage.setOnClickListener(view -> {
            linearLayout.setDrawingCacheEnabled(true);
            Bitmap b = linearLayout.getDrawingCache();
            new FileFromBitmap(b,getActivity(),false,3).execute();
        });

        // Without arguments neither visibility is set, so both views keep their layout defaults.
        if(getArguments() != null) {
            if(getArguments().getBoolean("fromCustomerDetails")) {
                ll.setVisibility(View.GONE);
                linearLayoutOptions.setVisibility(View.VISIBLE);
            } else {
                ll.setVisibility(View.VISIBLE);
                linearLayoutOptions.setVisibility(View.GONE);
            }
        }




        ll.setOnClickListener(view -> {
            linearLayout.setDrawingCacheEnabled(true);
            Bitmap b = linearLayout.getDrawingCache();
            // Code 1 with false shares through the system chooser with no target package.
            new FileFromBitmap(b,getActivity(),false,1).execute();
        });



        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the drawing-cache flag that the share taps turn on, so it is enabled only around
        // a capture.
        linearLayout.setDrawingCacheEnabled(false);
    }

    /**
     * Runs on the background thread. It compresses the bitmap to JPEG at quality 30 in memory,
     * then writes the bytes to the fixed file from getFilePath, so every share overwrites the same
     * image. It returns null if writing throws, and onPostExecute reports that with a toast.
     */
    private File processCacheImage(Bitmap b, final String pathExtern) {

        File f = null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 30, bytes);


        Log.d("test123kkh",""+pathExtern);
        f = getFilePath("");


        // try-with-resources closes the stream even when write throws.
        try (FileOutputStream fo = new FileOutputStream(f)) {
            fo.write(bytes.toByteArray());
            fo.flush();
            fo.close();
        } catch (Exception e) {
            Log.d("test123kkh",""+e);
            return null;
        }

        return f;
    }

    private void setupPagerIndidcatorDots() {
        // Four dots, one per card page added to the adapter.
        ivArrayDotsPager = new ImageView[4];

        for (int i = 0; i < ivArrayDotsPager.length; i++) {

            ivArrayDotsPager[i] = new ImageView(getActivity());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 5-unit side margins space the dots apart; LayoutParams margins are raw pixels,
            // not dp.
            params.setMargins(5, 0, 5, 0);

            ivArrayDotsPager[i].setLayoutParams(params);
            ivArrayDotsPager[i].setImageResource(R.drawable.non_active_dots);
            ivArrayDotsPager[i].setOnClickListener(view -> view.setAlpha(1.0f));

            slidersDotsLayout.addView(ivArrayDotsPager[i]);
            // Raises the dots container above its sibling views so the pager does not draw over
            // it.
            slidersDotsLayout.bringToFront();
        }

    }

    /**
     * Builds a send intent with the card image and the share text. When a mobileNumber argument is
     * present it also adds a jid extra built from that number, then opens the intent through a
     * chooser. Any exception while building or starting it is caught, and the share does not
     * happen.
     */
    private void shareBusinessCard(File f, boolean shareToWhatsapp) {
        try {
            // The analytics event is logged before the activity check, even if the fragment has
            // already detached.
            FirebaseEvent.setFirebaseEvent("ViewType","dialog","SHARE_VISITING_CARD",getActivity());
            if(getActivity() != null) {
                Intent shareIntent = new Intent(Intent.ACTION_MAIN);
                if(getArguments() != null){
                    String mobileNumber = getArguments().getString("mobileNumber");
                    if(StringHelper.validateWithStringNull(mobileNumber)) {
                            mobileNumber = ("+91"+ mobileNumber).replace("+","").replace(" ","");
                            String jidFormatted = mobileNumber +"@s.whatsapp.net";

                        shareIntent.putExtra("jid",jidFormatted);

                    }
                }
                // A content URI from the app's FileProvider authority lets the receiving app read
                // a file kept in app-specific storage.
                Uri uri = FileProvider.getUriForFile(getContext(), "daldatix.khataforbusiness.fileprovider",f);


            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

            shareIntent.putExtra(Intent.EXTRA_TEXT,getString(R.string.business_card_additional_text));
            // Replaces the ACTION_MAIN set at construction, so the intent goes out as ACTION_SEND.
            shareIntent.setAction(Intent.ACTION_SEND);
                if(shareToWhatsapp) {
                    shareIntent.setPackage(PackageUtils.WHATSAPP_PACKAGE_NAME);
                }

                shareIntent.setType("image/*");
                getActivity().startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_kb)));
            }
        } catch (Exception ignored){

        }
    }

    /**
     * Targets the app directly, with no chooser, only if PackageUtils reports INSTA_PACKAGE_NAME
     * as installed; otherwise a toast asks the user to make sure the app is available.
     */
    private void shareOnInstagram(File file) {

        if(getActivity()!=null) {
            if(PackageUtils.isPackageAvailableOrNot(PackageUtils.INSTA_PACKAGE_NAME,getActivity())) {
                Intent shareIntent = new Intent(Intent.ACTION_MAIN);
                shareIntent.setType("image/*");
                shareIntent.setAction(Intent.ACTION_SEND);
                // Here the stream is a file URI built from the path, unlike the FileProvider URI
                // in shareBusinessCard.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                shareIntent.setPackage("com.instagram.android");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.business_card_additional_text));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getActivity().startActivity(shareIntent);
            } else {
                Toast.makeText(getActivity(), getString(R.string.ensure_app_is_available), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Follows the same flow as shareOnInstagram, gated on MESSENGER_PACKAGE_NAME and aimed at the
     * package set below.
     */
    private void shareOnMessenger(File file) {

        if(getActivity() !=null) {
            if (PackageUtils.isPackageAvailableOrNot(PackageUtils.MESSENGER_PACKAGE_NAME,getActivity())) {
                Log.d("newFile","newFile" + file.exists());

                Intent shareIntent = new Intent(Intent.ACTION_MAIN);

                shareIntent.setType("image/*");
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                shareIntent.setPackage("com.facebook.orca");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.business_card_additional_text));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                getActivity().startActivity(shareIntent);

            } else {

                Toast.makeText(getActivity(), getString(R.string.ensure_app_is_available), Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Resolves to khatabusiness.jpg inside the app's external Pictures directory, and returns that
     * same path on every call.
     */
    public File getFilePath(String fileName) {

        ContextWrapper cw = new ContextWrapper(getContext());
        File directoryPicturePath = cw.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File mypath = new File(directoryPicturePath,"khatabusiness.jpg");

        return mypath;
    }

    /**
     * A three-step share pipeline. onPreExecute shows a blocking progress dialog on the main
     * thread, doInBackground writes the bitmap to a file, and onPostExecute dismisses the dialog
     * and dispatches by forWhichPlatform. As an inner class it calls the fragment's methods
     * directly.
     */
    public class FileFromBitmap extends AsyncTask<Void,Void,String> {

        public Bitmap bitmap;
        public File newFile;
        public String path_external =
                Environment.getExternalStorageDirectory() + File.separator
                        + "KhataVisitingCard" + ".jpg";
        public boolean forWhatsapp;
        public ProgressDialog progressDialog;
        public Context context;
        /**
         * 1 selects shareBusinessCard, 2 shareOnMessenger and 3 shareOnInstagram; any other value
         * does nothing after the dialog closes.
         */
        public int forWhichPlatform;


        public FileFromBitmap(Bitmap b, Context context, boolean ForWhatsapp, int forWhichPlatform) {
            this.bitmap = b;
            this.forWhatsapp = ForWhatsapp;
            this.context = context;
            this.forWhichPlatform = forWhichPlatform;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.just_a_min_text_pb));
            // Not cancelable, so the user waits until the file has been written.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(Void... unsued) {
            // The result is kept in newFile rather than returned; the empty-string result goes
            // unused.
            newFile = processCacheImage(bitmap,path_external);
            return "";
        }

        @Override
        public void onPostExecute(String sResponse) {
            super.onPostExecute(sResponse);
            progressDialog.dismiss();
            // If the fragment detached while the file was being written, nothing is shared and no
            // toast appears.
            if(getActivity()!=null) {
                if(newFile!= null ) {
                    switch (forWhichPlatform) {
                        case 1:
                            shareBusinessCard(newFile, forWhatsapp);
                            break;
                        case 2:
                            shareOnMessenger(newFile);
                            break;
                        case 3:
                            shareOnInstagram(newFile);
                            break;
                    }

                } else{
                    // Reached when processCacheImage returned null.
                    Toast.makeText(context,"Unable to perform this operation", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }
}
