/*
 * Lets the user crop an image passed as a URI string in the imageUriCrop extra and returns a URI
 * under KhataConstants.CROPPED_INTENT. The image loads into a CropImageView in circle mode.
 * Tapping the crop text crops it, writes the bitmap to images/image.png in the app cache and
 * returns a FileProvider URI for that file. If cropping fails or the file is absent, the original
 * URI is returned instead, and back or up also return it when the extra passes StringHelper's
 * check. OptionsAdapter switches the crop mode by row position.
 */
package daldatix.khataforbusiness.acticvity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.response.ImageCropResponse;
import daldatix.khataforbusiness.utility.StringHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ImageCropActivity extends CustomAppActivity {

    public CropImageView cropImageView;
    public TextView cropTv;
    public ImageView rotateImgLeft, rotateImgRight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.crop_image_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        layoutSettings();
        String imageUri = getIntent().getStringExtra("imageUriCrop");

        // The same parsed uri is both the crop source and the result returned when cropping cannot
        // produce a file.
        final Uri uri = Uri.parse(imageUri);
        listeners(uri);

        // The load callbacks only log, so a load error leaves the screen open with nothing to
        // crop.
        cropImageView.load(uri)
                .execute(new LoadCallback() {
                    @Override
                    public void onSuccess() {
                        Log.d("ImageCropView", "1");
                    }

                    @Override
                    public void onError(Throwable e) {

                        Log.d("ImageCropView", "2");
                    }
                });
        // CIRCLE_SQUARE is the starting mode; OptionsAdapter rows can change it.
        cropImageView.setCropMode(CropImageView.CropMode.CIRCLE_SQUARE);


    }

    private void listeners(final Uri uri) {
        cropTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is shown while cropping runs and is dismissed in both
                // callbacks before the screen finishes.
                final ProgressDialog progressDialog = new ProgressDialog(ImageCropActivity.this);
                progressDialog.setMessage(getResources().getString(R.string.process));
                progressDialog.show();
                cropImageView.crop(uri).execute(new CropCallback() {
                    @Override
                    public void onSuccess(Bitmap cropped) {
                        progressDialog.dismiss();
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        cropped.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                        // Writes the crop over any earlier images/image.png. If the write fails,
                        // that file is deleted, so the existence check below returns the original
                        // URI.
                        saveBitmapIntoCache(cropped);

                        File imageFileCamera = new File(getApplicationContext().getCacheDir(), "images");
                        File newUri1 = new File(imageFileCamera, "image.png");
                        if (!newUri1.exists()) {
                            // The cropped image could not be written; return the original image.
                            finishWithIntent(uri);
                            return;
                        }

                        // The authority string must match a FileProvider declared for the app; the
                        // content URI it returns lets the caller read the cache file.
                        Uri uri = FileProvider.getUriForFile(getApplicationContext(),
                                "daldatix.khataforbusiness.fileprovider",
                                newUri1);
                        if (uri != null) {
                            finishWithIntent(uri);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        // A crop error still returns a result, with the original image URI.
                        finishWithIntent(uri);
                    }
                });
            }
        });
        rotateImgLeft.setOnClickListener(view -> cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D));
        rotateImgRight.setOnClickListener(view -> cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D));
    }

    private void layoutSettings() {
        cropTv = findViewById(R.id.crop_tv);
        rotateImgLeft = findViewById(R.id.rotate_img_left);
        rotateImgRight = findViewById(R.id.rotate_img_right);
        cropImageView = findViewById(R.id.cropImageView);
    }

    /**
     * Every result set in this class goes through here, so the caller always reads a URI string
     * under CROPPED_INTENT with RESULT_OK.
     */
    private void finishWithIntent(Uri uri) {

        Intent intent = new Intent();
        intent.putExtra(KhataConstants.CROPPED_INTENT, uri.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so if the extra fails validateWithStringNull the back press does
        // nothing and the screen stays open.
        String imageUri = getIntent().getStringExtra("imageUriCrop");

        if (StringHelper.validateWithStringNull(imageUri)) {
            Uri uri = Uri.parse(imageUri);
            finishWithIntent(uri);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            String imageUri = getIntent().getStringExtra("imageUriCrop");

            if (StringHelper.validateWithStringNull(imageUri)) {
                Uri uri = Uri.parse(imageUri);
                finishWithIntent(uri);
            }
            // The up press is consumed even when the extra is invalid and the screen does not
            // finish.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the bitmap as PNG to a fixed cache file, replacing the previous crop. PNG is
     * lossless, so Bitmap.compress ignores the quality value of 50. On any exception the file is
     * deleted, so a partly written file is never returned.
     */
    private void saveBitmapIntoCache(Bitmap bitmap) {
        try {
            if (getApplicationContext() != null) {
                File cacheFile = new File(getApplicationContext().getCacheDir(), "images");
                // The mkdirs result is not checked; it returns false when the directory already
                // exists, and the write still goes ahead.
                cacheFile.mkdirs();
                try (FileOutputStream fileOutputStream = new FileOutputStream(cacheFile + "/image.png")) {
                boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 50, fileOutputStream);
                fileOutputStream.close();
                // Bitmap.compress returns false when it cannot write, and throwing sends that case
                // to the catch that deletes the file.
                if (!written) {
                    throw new IOException("Bitmap could not be written");
                }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            new File(new File(getCacheDir(), "images"), "image.png").delete();
        }

    }

    /**
     * Lists the crop choices. The public fields imageInt and activity must be set before binding,
     * because getItemCount and onBindViewHolder read them and the click handler reads activity.
     */
    public class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.MyViewHolder> {

        public List<ImageCropResponse> imageInt;
        public ImageCropActivity activity;

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public ImageView optionImage;
            public TextView optionText;
            public LinearLayout optionLayout;

            public MyViewHolder(View view) {
                super(view);

                optionLayout = view.findViewById(R.id.linear_option_crop);
                optionImage = view.findViewById(R.id.image_option_item_img);
                optionText = view.findViewById(R.id.image_option_item_tv);

            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.option_adapter_layout, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

            ImageCropResponse imageCropResponse = imageInt.get(position);
            holder.optionImage.setImageDrawable(imageCropResponse.getImageDrawable());
            holder.optionText.setText(imageCropResponse.getTextString());
            holder.optionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The mode comes from the row position, not from the item's data, so imageInt
                    // must be ordered to match: 0 is 4:3, 1 is circle, 2 is 9:16, 3 is 3:4 and 4
                    // is free. Any other position changes nothing.
                    switch (position) {
                        case 0:
                            activity.cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                            break;
                        case 1:
                            activity.cropImageView.setCropMode(CropImageView.CropMode.CIRCLE_SQUARE);
                            break;
                        case 2:
                            activity.cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                            break;
                        case 3:
                            activity.cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                            break;
                        case 4:
                            activity.cropImageView.setCropMode(CropImageView.CropMode.FREE);
                            break;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return imageInt.size();
        }
    }
}
