package daldatix.khataforbusiness.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import daldatix.khataforbusiness.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves pictures for sharing and returns their FileProvider Uri, or null when saving fails; and
 * invites a number to the app by SMS.
 */
public class ShareUtils {

    /**
     * Writes share_kb_image.jpg in the app's external Pictures directory, where the share screens
     * look for it.
     */
    public static Uri saveImageExternal(Bitmap image, Context context) {
        return save(image, context, context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_kb_image.jpg");
    }

    /**
     * Writes the picture in the app's cache directory, which needs no storage permission.
     */
    public static Uri saveImageExternalAndroid11(Bitmap image, Context context) {
        return save(image, context, context.getCacheDir(), "share_kb_image.jpg");
    }

    public static Uri saveQrImageExternal(Bitmap image, Context context) {
        return save(image, context, context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "qr_code.png");
    }

    private static Uri save(Bitmap image, Context context, File directory, String fileName) {
        try {
            File file = new File(directory, fileName);
            try (FileOutputStream stream = new FileOutputStream(file)) {
                image.compress(fileName.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, stream);
            }
            return FileProvider.getUriForFile(context, "daldatix.khataforbusiness.fileprovider", file);
        } catch (Exception e) {
            Log.d("ShareUtils", "cannot save " + fileName, e);
            return null;
        }
    }

    /**
     * Opens the SMS app with the app's download text, addressed to mobileNumber when it is given.
     */
    public static void shareKhataBusinessViaMessageWithMobileNumber(String mobileNumber, Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (mobileNumber != null ? mobileNumber : "")));
        intent.putExtra("sms_body", context.getString(R.string.download_txt));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.d("ShareUtils", "no SMS app", e);
        }
    }
}
