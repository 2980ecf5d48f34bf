/*
 * Shows a payment-due reminder notification whenever this receiver gets a broadcast. onReceive
 * loads shared preferences and calls showNotificationForPaymentReminder. That method builds a
 * custom collapsed view and a tap action that opens TotalDebitAndCreditActivity. On API 26 and
 * above it creates the channel before posting.
 */
package daldatix.khataforbusiness.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.acticvity.TotalDebitAndCreditActivity;
import daldatix.khataforbusiness.constants.KhataConstants;

public class PaymentDueNotificationService extends BroadcastReceiver {

    public static final String TAG = "PaymentDueNotifiServie";
    public SharedPreferences sharedPreferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        sharedPreferences = context.getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        Log.d(TAG, "" + intent);
        showNotificationForPaymentReminder(context);
    }

    private void showNotificationForPaymentReminder(Context context) {
        RemoteViews smallNotificationView = new RemoteViews(context.getPackageName(), R.layout.payment_due_date_notification_small_layout);
        try {
            // The due-date text is set to an empty string, so the layout shows no date.
            smallNotificationView.setTextViewText(R.id.reminder_due_date_tv, "");
        } catch (Exception ignored) { }

        Intent intentNotification = new Intent(context, TotalDebitAndCreditActivity.class);
        // CLEAR_TOP closes any activities above an existing TotalDebitAndCreditActivity in the
        // task instead of stacking another above them.
        intentNotification.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentNotification, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        String CHANNEL_ID = "channel1";
        // PRIORITY_LOW only affects devices below API 26; from API 26 the channel importance set
        // below governs.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.khata_bus_logo)
                .setAutoCancel(true)
                .setTicker("Khata Business")
                .setCustomContentView(smallNotificationView)
                .setPriority(Notification.PRIORITY_LOW)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setContentIntent(pendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel that already exists does not change its importance, so repeating this
        // on every broadcast leaves an existing channel's importance as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Khata Notifications", importance);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // Issue the notification
        if (mNotificationManager != null && mBuilder != null) {
            // The id is the hash of the fixed channel string, so each reminder replaces the
            // previous one instead of adding another.
            mNotificationManager.notify(CHANNEL_ID.hashCode(), mBuilder.build());
        }
    }
}
