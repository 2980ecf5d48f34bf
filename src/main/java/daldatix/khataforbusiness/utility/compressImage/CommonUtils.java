package daldatix.khataforbusiness.utility.compressImage;

import android.graphics.Bitmap;

/**
 * Picture helpers for uploads.
 */
public class CommonUtils {

    /**
     * Scales the picture down, keeping its proportions, so that its longer side is at most maxSize
     * pixels. A smaller picture is returned as it is.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (width <= maxSize && height <= maxSize) {
            return image;
        }
        float ratio = (float) width / height;
        if (ratio > 1) {
            width = maxSize;
            height = Math.max(1, Math.round(maxSize / ratio));
        } else {
            height = maxSize;
            width = Math.max(1, Math.round(maxSize * ratio));
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }
}
