package daldatix.khataforbusiness.custom;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.RequestFuture;

import daldatix.khataforbusiness.utility.VolleySingleton;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

/**
 * Downloads the picture at the given URL through the app's Volley queue, then hands it with the
 * JSONObject to the activity, which must be a DownloadingInterface: to the notification dialog
 * when forNotificationDialog is set, else to the tip of the day. The bitmap is null when the
 * download fails.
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
        try {
            RequestFuture<Bitmap> future = RequestFuture.newFuture();
            VolleySingleton.getInstance(activity).addToRequestQueue(new ImageRequest(strings[0], future, 0, 0,
                    ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, future));
            return future.get(30, TimeUnit.SECONDS);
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
