/*
 * Runs as an IntentService that posts one of two app-generated notifications, chosen by the int
 * extra "requestCode". onHandleIntent first calls startForeground and loads the shared preferences
 * and Volley queue into fields, which the helper methods rely on. For code 13 with a valid auth
 * key, it fetches the shop summary and shows the "add customer" notification only when the
 * customer count is zero. Any other code shows the "secure data" notification at once.
 * showNotification and the nonzero-customer branch both ask SetAlarmForNotificationReceiver to
 * schedule the next alarm.
 */
package daldatix.khataforbusiness.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import app.errors.QuietErrorListener;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.acticvity.AddCustomerActivity;
import daldatix.khataforbusiness.acticvity.MobileNumberVerifyFirstStep;
import daldatix.khataforbusiness.acticvity.SplashLogoActivity;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.receiver.SetAlarmForNotificationReceiver;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.util.Map;

import org.json.JSONObject;

public class AppGeneratedNotificationService extends IntentService {

    /**
     * Serves as the log tag and as the worker name passed by the one-argument constructor.
     */
    public static final String TAG = "ShowNotificationTracsa";
    public VolleySingleton volleySingleton;
    public SharedPreferences sharedPreferences;
    /**
     * Static so one AlarmManager is shared across service instances; it is only filled by
     * getAlarmManager.
     */
    public static AlarmManager sAlarmManager;

    public AppGeneratedNotificationService() {
        super("MyService");
    }

    public AppGeneratedNotificationService(String name) {
        super(TAG);
    }

    /**
     * Fetches the system AlarmManager on the first call and returns the cached one afterwards;
     * synchronized so that two first calls at the same time cannot both assign it.
     */
    public synchronized static AlarmManager getAlarmManager(Context context) {
        if (sAlarmManager == null) {
            sAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        return sAlarmManager;
    }

    /**
     * Chooses where a tap leads. Code 13 with a valid auth key opens AddCustomerActivity. Other
     * codes with no stored key open MobileNumberVerifyFirstStep, and everything else opens
     * SplashLogoActivity. Returns null when code 13 has no valid key, which leaves the
     * notification without a tap action. Needs sharedPreferences already set by onHandleIntent.
     */
    private PendingIntent getPendingIntentForActivity(Context context, final int requestCode) {
        Intent intent = new Intent(context, SplashLogoActivity.class);
        final String authKey = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
        if (requestCode == 13) {
            if (!StringHelper.validateWithStringNull(authKey)) {
                return null;
            }
            intent = new Intent(context, AddCustomerActivity.class);
            intent.putExtra("fromNotification", true);
            intent.putExtra("playVideo", true);
            // NEW_TASK with CLEAR_TASK makes the launched screen replace any existing task. The
            // splash default gets no flags.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if (authKey == null) {
            intent = new Intent(context, MobileNumberVerifyFirstStep.class);
            intent.putExtra("fromNotification", true);
            intent.putExtra("playVideo", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // Fixed request code 122 with FLAG_UPDATE_CURRENT means a later notification for the same
        // activity overwrites the earlier extras. Below Android 12 the intent is also one-shot, so
        // it fires once.
        return PendingIntent.getActivity(context, 122, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * From Android 8 the service is started as a foreground service, so it must call
     * startForeground, which onHandleIntent does first.
     */
    public static PendingIntent getServicePendingIntent(Context context, Intent intent, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The requestCode keeps separate pending intents per notification type, while the same
            // code reuses one and refreshes its extras.
            return PendingIntent.getForegroundService(context, requestCode, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    }

    /**
     * Fills the builder that startForeground already used and posts it. It logs a Firebase event
     * whose name ends with the code, e.g. NOTIFICATION_APP_GENERATED_SHOWN_13.
     */
    private void showNotification(@NonNull NotificationCompat.Builder notificationBuilder, Context context,
                                  String title, String message, int requestCode) {
        notificationBuilder.setSmallIcon(R.mipmap.khata_logo_notify);
        notificationBuilder.setColor(context.getResources().getColor(R.color.logocolor));
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setTicker("Khata Business");
        notificationBuilder.setContentText(message);
        notificationBuilder.setContentIntent(getPendingIntentForActivity(context, requestCode));
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            FirebaseEvent.setFirebaseEvent("ViewType", "notification",
                    "NOTIFICATION_APP_GENERATED_SHOWN_" + requestCode, context);
            // Fixed ID 5, so a new app-generated notification replaces one still on screen.
            manager.notify(5, notificationBuilder.build());
        }
        //schedule next notification
        SetAlarmForNotificationReceiver.startServiceOrCancelAlarmForNotification(context, false, requestCode);
    }

    /**
     * Queues an asynchronous GET, so the result arrives on the Volley listener, possibly after
     * onHandleIntent has returned. Nothing happens unless statusCode is "200" and data is present.
     * Volley errors go to QuietErrorListener, and parse failures fall into the empty catch; in
     * both cases no next alarm is scheduled.
     */
    private void validateShowCustomers(@NonNull final NotificationCompat.Builder notificationBuilder, final Context context,
                                       final String authKey, final int requestCode, final String title, final String message) {

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, ServiceApi.SHOP_SUMMARY, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("startSummaryAlarm", "end" + response);
                        try {
                            if ("200".equals(response.getString("statusCode")) && !response.isNull("data")) {
                                JSONObject data = response.getJSONObject("data");
                                // totalCustomer arrives as a string. For example, "0" leads to the
                                // notification, while "4" only reschedules.
                                final int totalCustomers = Integer.parseInt(data.getString("totalCustomer"));
                                if (totalCustomers == 0) {
                                    showNotification(notificationBuilder, getApplicationContext(), title,
                                            message, requestCode);
                                } else {
                                    //schedule next notification
                                    SetAlarmForNotificationReceiver.startServiceOrCancelAlarmForNotification(context, false, requestCode);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }, QuietErrorListener.instance) {
                    @Override
                    public Map<String, String> getHeaders() {
                        // Only the auth key is sent; the other header arguments stay null.
                        return GetHeaderValue.getHeaderRequest(null, null, null, authKey);
                    }
                };
        volleySingleton.addToRequestQueue(jsObjRequest);
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        // Loaded on every intent because the helper methods read these fields.
        sharedPreferences = getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, MODE_PRIVATE);
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "AppGenerated");
        // Promotes the service with ID 1 right away, since on Android 8+ it is started through
        // getForegroundService. The same builder is later filled and posted with ID 5.
        startForeground(1, notificationBuilder.build());
        final String authKey = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
        if (intent != null) {
            // A missing extra gives 0, which takes the generic branch below.
            int requestCode = intent.getIntExtra("requestCode", 0);//setting a default value
            // Without a valid auth key, code 13 does nothing and schedules nothing further.
            if (requestCode == 13) {
                if (StringHelper.validateWithStringNull(authKey)) {
                    validateShowCustomers(notificationBuilder, getApplicationContext(), authKey, requestCode,
                            "Too easy to add customer in Khata Business", "Check yourself to find out...");
                }
            } else {
                showNotification(notificationBuilder, getApplicationContext(), "Khata business is 100% secure...",
                        "Your data is always saved on cloud based servers...", requestCode);
            }
            Log.d(TAG, "AppGeneratedNotificationService requestCode " + requestCode);
        }
    }
}
