package daldatix.khataforbusiness.custom;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the picture at the given URL, then hands it with the JSONObject to the activity, which
 * must be a DownloadingInterface: to the notification dialog when forNotificationDialog is set,
 * else to the tip of the day. The bitmap is null when the download fails.
 */
public class DownloadImage extends AsyncTask<String, Void, Bitmap> {

    public Activity activity;
    public JSONObject jsonObject;
    public boolean forNotificationDialog;

    public DownloadImage(Activity activity, JSONObject jsonObject) {
        this(activity, jsonObject, false);
    }

    public DownloadImage(Activity activity, JSONObject jsonObject, boolean forNotificationDialog) {
        this.activity = activity;
        this.jsonObject = jsonObject;
        this.forNotificationDialog = forNotificationDialog;
    }

    @Override
    public Bitmap doInBackground(String... strings) {
        try (InputStream inputStream = new URL(strings[0]).openStream()) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            Log.d("DownloadImage", "error " + e);
            return null;
        }
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
        DownloadingInterface downloadingInterface = (DownloadingInterface) activity;
        if (forNotificationDialog) {
            downloadingInterface.returnDownloadedBitmapForNotificationDialog(bitmap, jsonObject);
        } else {
            downloadingInterface.returnDownloadedBitmap(bitmap, jsonObject);
        }
    }
}
