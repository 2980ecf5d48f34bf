/*
 * Callback contract for download work: it delivers a bitmap with its JSON, a fetched report URL,
 * or a signal that there are no transactions.
 */
package daldatix.khataforbusiness.custom;

import android.graphics.Bitmap;

import org.json.JSONObject;

public interface DownloadingInterface {

    void returnDownloadedBitmap(Bitmap downloadedBitmap, JSONObject mJsonObject);
    void returnDownloadedBitmapForNotificationDialog(Bitmap downloadedBitmap, JSONObject mJsonObject);
    void onNoTransactions();
    void onDownloadUrlForPdfComplete(String url);
}
