/*
 * Receives push messages and turns them into device notifications or silent state changes.
 * onMessageReceived loads the shared preferences into the field and then branches. A message with
 * a notification payload on the silent channel stores an update version code and may delete a
 * channel, while one on the general channel goes to showNotificationsForFirebase. A data-only
 * message goes to showNotificationFromServiceEntry. Both display paths build their tap target
 * through getPendingIntent, which resolves an activity class from the payload and falls back to
 * HomeActivity, and image download failures leave the notification without its image.
 */
package daldatix.khataforbusiness.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.isseiaoki.simplecropview.util.Logger;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.acticvity.HomeActivity;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.utility.GetAppVersion;
import daldatix.khataforbusiness.utility.StringHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.Random;

public class FirebaseMessagingServices extends FirebaseMessagingService {
    public static final String TAG = "sendNotifications";
    /**
     * Filled at the start of every onMessageReceived call and read later by
     * showNotificationFromServiceEntry, so that method depends on this assignment having happened
     * first.
     */
    public SharedPreferences sharedPreferences;

    @Override
    public void onNewToken(@NonNull String s) {
        // Only logs the refreshed registration token and defers to the base class; the token is
        // not stored or sent anywhere here.
        Logger.i("On_New_Token-> " + s);
        super.onNewToken(s);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // Assigned before any branch because the data-only path writes the update version code
        // through this field.
        sharedPreferences = getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        Log.d(TAG, "getTitle " + remoteMessage.getData());

        // getNotification returns null for a data-only message, which selects the service-entry
        // branch below.
        RemoteMessage.Notification notificationFirebase = remoteMessage.getNotification();
        Map<String, String> notoficationData = remoteMessage.getData();

        if(notificationFirebase != null){
            // Boolean.valueOf yields true only for the text "true" in any letter case; a missing
            // key or any other value, such as "yes", gives false.
            boolean sendNotifications = notoficationData.get("updateAvailable") != null ? Boolean.valueOf(notoficationData.get("updateAvailable")) : false;
            Log.d(TAG, "getTitle " + notificationFirebase.getTitle());
            Log.d(TAG, "getBody " + notificationFirebase.getBody());
            Log.d(TAG, "getChannelId " + notificationFirebase.getChannelId());
            Log.d(TAG, "sendNotifications " + sendNotifications);

            // The channel id sent with the payload picks the behaviour and is matched ignoring
            // case; ids other than these two fall through and nothing is shown.
            if("SilentNotification".equalsIgnoreCase(notificationFirebase.getChannelId())){
                // The installed version code is read only for the log line below; the stored value
                // is not compared with it here.
                int currentVersionFloat = GetAppVersion.getVersionCode();
                String updateVersison = notoficationData.get("updateVersionCode");
                if(StringHelper.validateWithStringNull(updateVersison)) {
                    FirebaseEvent.setFirebaseEvent("ViewType", "notification", "NOTIFICATION_FIREBASE_CHANNEL_SILENT", getApplicationContext());
                    // The value must parse as an int because this log line calls Integer.parseInt
                    // before it is stored: "45" is logged and saved as the string "45", while
                    // "v45" throws before the preference is written.
                    Log.d(TAG, "updateVerison: " + Integer.parseInt(updateVersison) + " ::currentVersionFloat:: " + currentVersionFloat);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("updateVersionCode", updateVersison);
                    editor.apply();
                }
                // A silent message can also name a notification channel to remove from the device.
                String deleteChannel = notoficationData.get("deleteChannel");
                if(StringHelper.validateWithStringNull(deleteChannel)){
                    deleteChannelFromApp(deleteChannel);
                }

            }else if("GeneralNotification".equalsIgnoreCase(notificationFirebase.getChannelId())){
                FirebaseEvent.setFirebaseEvent("ViewType", "notification", "NOTIFICATION_FIREBASE_CHANNEL_GENERAL", getApplicationContext());
                Log.d(TAG, "ForFirebase" );
                showNotificationsForFirebase(notificationFirebase.getTitle(), notificationFirebase.getBody(), notificationFirebase.getImageUrl(), sendNotifications, remoteMessage);
            }
        }else{
            Log.d(TAG, "FromServiceEntry" );
            showNotificationFromServiceEntry(remoteMessage.getData());
        }
    }

    /**
     * Deletes the notification channel with the given id; channels exist only from API 26, so on
     * older devices this does nothing.
     */
    private void deleteChannelFromApp(String deleteChannel) {
        NotificationManager mNotificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mNotificationManager != null) {
                mNotificationManager.deleteNotificationChannel(deleteChannel);
            }
        }
    }

    /**
     * Returns null for a null Uri or for any failure while parsing or downloading, so callers need
     * only a null check.
     */
    private Bitmap getBitmapFromUri(Uri imageUri) {
        Bitmap bitmap = null;

        if (imageUri != null) {
            try {
                // Building a URL first rejects a Uri string that is not a valid URL before any
                // connection is opened.
                URL url = new URL(imageUri.toString());
                bitmap = getBitmapfromUrl(url.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Blocking download of one image, which works here because onMessageReceived runs off the main
     * thread. Returns null on any exception, and BitmapFactory also returns null when the bytes
     * are not a decodable image.
     */
    private Bitmap getBitmapfromUrl(String imageUrl) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(input);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The connection is released whether decoding succeeds, yields null or throws.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * screenType must be a fully qualified class name; Class.forName throws for an unknown name,
     * the exception is swallowed and null is returned, so the caller falls back to its default
     * activity. The two task flags start the activity in a fresh task, clearing what was already
     * in it.
     */
    private Intent getIntentFromScreenType(String videoId, String screenType) {
        Intent intentNotification = null;
        if (screenType != null) {
            try {
                intentNotification = new Intent(getApplicationContext(), Class.forName(screenType));
                intentNotification.putExtra("fromNotification", true);
                intentNotification.putExtra("videoId", videoId);
                intentNotification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return intentNotification;
    }

    /**
     * Builds the tap action for both display paths. Every dialog key and the shop id are copied as
     * extras even when absent, so the receiving activity reads null for a missing key.
     */
    private PendingIntent getPendingIntent(Map<String, String> notoficationData, String videoId, boolean sendNotifications) {
        Intent intentNotification;
        PendingIntent pendingIntent = null;
        String screenType = notoficationData.get("notification_screen_type");
        String dialogTitle = notoficationData.get("dialogTitle");
        String dialogDescription = notoficationData.get("dialogDescription");
        String dialogImageUrl = notoficationData.get("dialogImageUrl");
        String dialogImageClickUrl = notoficationData.get("dialogImageClickUrl");
        String dialogScreenType = notoficationData.get("dialogScreenType");

        String transactionAgainstUserID = notoficationData.get("transaction_against_shop_id");
        Log.d("transactionAgainst","ID: " + transactionAgainstUserID);

        try{
            intentNotification = getIntentFromScreenType( videoId, screenType);
            if (intentNotification != null) {
                intentNotification.putExtra("fromNotification", true);
            }else{
                // A null intent means no screen type or an unresolved class; this fallback gets no
                // fromNotification extra, unlike the other two paths.
                intentNotification = new Intent(getApplicationContext(), HomeActivity.class);
            }
            intentNotification.putExtra("updateAvailable", sendNotifications);
            intentNotification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }catch (Exception e){
            // Reached only if a step in the try throws; the fallback repeats the normal defaults
            // with HomeActivity as target.
            intentNotification = new Intent(getApplicationContext(), HomeActivity.class);
            intentNotification.putExtra("fromNotification", true);
            intentNotification.putExtra("updateAvailable", sendNotifications);
            intentNotification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        intentNotification.putExtra("dialogScreenType", dialogScreenType);
        intentNotification.putExtra("dialogTitle", dialogTitle);
        intentNotification.putExtra("dialogDescription", dialogDescription);
        intentNotification.putExtra("dialogImageUrl", dialogImageUrl);
        intentNotification.putExtra("dialogImageClickUrl", dialogImageClickUrl);
        intentNotification.putExtra("User_ID", transactionAgainstUserID);

        // From API 31 a pending intent must declare mutability, so IMMUTABLE is used there; older
        // versions get ONE_SHOT, which lets the tap fire only once. With request code 122 and
        // FLAG_UPDATE_CURRENT, a newer notification aimed at the same activity replaces the extras
        // held by an older one's pending intent, since extras are not part of pending intent
        // identity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 122, intentNotification, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else
            pendingIntent = PendingIntent.getActivity(this, 122, intentNotification, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Shows a notification from a data-only message using the custom small and big layouts. The
     * show-or-drop decision is made first but applied only at the end, so a SILENT message still
     * logs its event, stores any update version code and downloads its image before being dropped.
     */
    private void showNotificationFromServiceEntry(Map<String, String> notoficationData) {
        PendingIntent pendingIntent = null;
        Log.d("notificationType", "FirebaseOrNot false");
        if (notoficationData == null) {
            return;
        }

        FirebaseEvent.setFirebaseEvent("ViewType", "notification", "NOTIFICATION_FOR_SERVICE_ENTRY", getApplicationContext());
        Log.d("dataNotification", "" + notoficationData);
        boolean flag = true;
        if (notoficationData.containsKey("type")) {
            String notificationType = notoficationData.get("type");
            if (notificationType != null) {
                Log.d("dataNotificationNoti", "" + notificationType);
                // Matching is exact and case-sensitive: "silent" or an unknown type stays -1 and
                // is shown, and only the exact text "SILENT" maps to 0.
                int notificationTypeId = -1;
                switch (notificationType) {
                    case "SILENT":
                        notificationTypeId = 0;
                        break;
                    case "ALERT":
                        notificationTypeId = 1;
                        break;
                    case "NORMAL":
                        notificationTypeId = 2;
                        break;
                    case "WARNING":
                        notificationTypeId = 3;
                        break;
                }

                // Only a SILENT message is kept from being shown
                if (notificationTypeId == 0) {
                    flag = false;
                }
            }
        }

        String videoId = null;
        if(notoficationData.containsKey("videoId")){
            videoId = notoficationData.get("videoId");
        }
        String sendNotificationsStr = notoficationData.get("updateAvailable");
        String updateVerison = notoficationData.get("updateVersionCode");
        boolean sendNotifications = sendNotificationsStr != null ? Boolean.valueOf(sendNotificationsStr) : false;
        if (StringHelper.validateWithStringNull(updateVerison)) {
            int currentVersionFloat = GetAppVersion.getVersionCode();
            // Same rule as the notification-payload path: the value must parse as an int for this
            // log line, or the exception ends the method before anything is shown.
            Log.d(TAG, "updateVerison: " + Integer.parseInt(updateVerison) + " ::currentVersionFloat:: " + currentVersionFloat);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("updateVersionCode", updateVerison);
            editor.apply();
        }

        pendingIntent = getPendingIntent( notoficationData, videoId, sendNotifications);

        RemoteViews smallNotificationView = new RemoteViews(getPackageName(), R.layout.khata_small_notification);
        RemoteViews bigNotificationView = new RemoteViews(getPackageName(), R.layout.khata_big_notification);
        // Posts on the GeneralNotification channel, which this builder does not create; on API 26
        // and above that channel has to exist already for the notification to appear.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "GeneralNotification");
        try {
            // A missing title or message key sets null text; failures here are ignored so the
            // notification can still be posted.
            smallNotificationView.setTextViewText(R.id.notification_title_small_text_tv, notoficationData.get("title"));
            smallNotificationView.setTextViewText(R.id.notification_message_small_text_tv, notoficationData.get("message"));
        } catch (Exception ignored) {

        }

        String imageUrl = notoficationData.get("image_url");

        // Any download or decode failure is ignored, leaving the big view without its text and
        // image.
        try{
            if(StringHelper.validateWithStringNull(imageUrl)){
                URL url = new URL(imageUrl);
                URLConnection connection = url.openConnection();
                Bitmap bitmap;
                // The stream is closed by try-with-resources and the connection disconnected in
                // finally, even when decoding throws.
                try (InputStream input = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(input);
                } finally {
                    if (connection instanceof HttpURLConnection) {
                        ((HttpURLConnection) connection).disconnect();
                    }
                }
                bigNotificationView.setTextViewText(R.id.notification_title_text_tv, notoficationData.get("title"));
                bigNotificationView.setTextViewText(R.id.notification_message_text_tv, notoficationData.get("message"));
                bigNotificationView.setImageViewBitmap(R.id.notification_image_url, bitmap);
            }
        }catch (Exception ignored) {

        }

        builder.setSmallIcon(R.drawable.khata_white_notification);
        builder.setColor(getApplicationContext().getResources().getColor(R.color.logocolor));

        builder.setContentTitle("Khata Business");
        builder.setCustomContentView(smallNotificationView);
        // The expanded layout is attached only when an image URL was supplied; a null or empty URL
        // leaves just the collapsed custom view.
        if(StringHelper.validateWithStringNull(imageUrl) && !imageUrl.isEmpty()){
            builder.setCustomBigContentView(bigNotificationView);
        }
        builder.setAutoCancel(true);
        builder.setTicker("Khata Business");
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);

        // Without a stored auth key the notification gets no tap action, so tapping it opens
        // nothing.
        if (sharedPreferences.contains(SharedPreferencesConstant.AUTHKEY_KEY) && pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }
        Log.d("toShowOrNot", "" + flag);
        if (flag) {
            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Random generator = new Random();
            // Random id from 1 to 1000: nextInt returning 0 gives id 1 and 999 gives 1000. Varying
            // ids let several data messages stay in the shade together instead of replacing one
            // another.
            int n = generator.nextInt(1000);
            n = n + 1;
            if (notificationManager != null) {
                notificationManager.notify(n, notification);
            }

        }
    }

    /**
     * Shows a standard-style notification for the general channel from the payload's title, body
     * and image. If building the pending intent throws, a plain HomeActivity intent with the same
     * request code and flags is used instead.
     */
    private void showNotificationsForFirebase(String title, String message, Uri imageUrl, boolean sendNotifications, RemoteMessage remoteMessage) {
        PendingIntent pendingIntent = null;

        if(remoteMessage != null){
            try{
                String videoId = remoteMessage.getData().get("videoId");
                pendingIntent = getPendingIntent(remoteMessage.getData(), videoId, sendNotifications);
            }catch (Exception e){
                Intent intentNotification = new Intent(getApplicationContext(), HomeActivity.class);
                intentNotification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getActivity(this, 122, intentNotification, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else
                    pendingIntent = PendingIntent.getActivity(this, 122, intentNotification, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }

        FirebaseEvent.setFirebaseEvent("ViewType", "notification", "NOTIFICATION_FOR_FIREBASE", getApplicationContext());
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "GeneralNotification");
        builder.setSmallIcon(R.drawable.khata_white_notification);
        builder.setColor(getApplicationContext().getResources().getColor(R.color.logocolor));

        builder.setContentTitle(title);
        builder.setAutoCancel(true);
        builder.setTicker("Khata Business");
        builder.setContentText(message);

        // A null bitmap, from no URL or a failed download, leaves the large icon unset.
        if (getBitmapFromUri(imageUrl) != null){
            builder.setLargeIcon(getBitmapFromUri(imageUrl));
        }

        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);

        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }

        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 3, so each new general-channel notification replaces the one posted before it.
        int n = 3;
        if (notificationManager != null) {
            notificationManager.notify(n, notification);
        }
    }
}
