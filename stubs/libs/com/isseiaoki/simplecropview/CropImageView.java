// Stand-in for com.isseiaoki:simplecropview's CropImageView (not served by the registries used here): shows the
// loaded picture, rotates it, and crops the largest centred frame of the chosen aspect ratio out of it.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.InputStream;

public class CropImageView extends ImageView {
    private Bitmap bitmap;
    private Uri source;
    private CropMode cropMode = CropMode.FREE;

    public enum CropMode {
        RATIO_4_3(4, 3), RATIO_3_4(3, 4), RATIO_9_16(9, 16), CIRCLE_SQUARE(1, 1), FREE(0, 0);
        final int width, height;

        CropMode(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);
        final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Names the picture to load; execute(LoadCallback) loads it. */
    public CropImageView load(Uri uri) {
        source = uri;
        return this;
    }

    public void execute(LoadCallback callback) {
        // This stub decodes on the calling thread and calls back before execute returns. The
        // library runs load requests in the background.
        try (InputStream in = getContext().getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            callback.onError(e);
            return;
        }
        if (bitmap == null) {
            callback.onError(new IllegalArgumentException("Not a picture: " + source));
            return;
        }
        setImageBitmap(bitmap);
        callback.onSuccess();
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
    }

    public void rotateImage(RotateDegrees rotateDegrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegrees.degrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        setImageBitmap(bitmap);
    }

    /** Crops the shown (loaded and rotated) picture; execute(CropCallback) does the crop. */
    public CropImageView crop(Uri uri) {
        // The Uri is ignored here, and the crop always comes from the bitmap held in memory.
        return this;
    }

    public void execute(CropCallback callback) {
        if (bitmap == null) {
            callback.onError(new IllegalStateException("No picture loaded"));
            return;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // This stub cuts only the centred frame, or the whole picture in FREE mode. The library
        // crops the frame the user placed on screen.
        if (cropMode.width > 0) {
            // The largest frame of the mode's ratio that fits, centred.
            if ((long) w * cropMode.height > (long) h * cropMode.width) {
                w = h * cropMode.width / cropMode.height;
            } else {
                h = w * cropMode.height / cropMode.width;
            }
        }
        callback.onSuccess(Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h));
    }
}
