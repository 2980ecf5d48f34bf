/*
 * Runs as an IntentService that posts a notification listing today's self reminders. Each start
 * goes foreground with ID 7 and reads the stored auth key. It requests reminders only when the key
 * validates, the "SelfReminder" channel is enabled and the "showSelfReminder" preference, true by
 * default, holds. The response fills a custom expanded layout with up to two names and mobile
 * numbers plus an "And Others" line. The result is posted under the same ID 7 and opens
 * ReminderListActivity when tapped. Failures are reported as Firebase events rather than shown.
 */
package daldatix.khataforbusiness.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import app.errors.QuietErrorListener;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.acticvity.ReminderListActivity;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.utility.CustomUrlBuilder;
import daldatix.khataforbusiness.utility.GetHeaderValue;
import daldatix.khataforbusiness.utility.ServiceApi;
import daldatix.khataforbusiness.utility.StringHelper;
import daldatix.khataforbusiness.utility.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppGeneratedSelfReminderService extends IntentService {

    /**
     * Set on each onHandleIntent before getReminderForUser queues its request.
     */
    public VolleySingleton volleySingleton;

    public AppGeneratedSelfReminderService() {
        super(TAG);
    }

    /**
     * Serves as the worker name for the no-argument constructor; the log calls in this class use
     * other tags.
     */
    public static final String TAG = "SelfReminderAlarm";

    public AppGeneratedSelfReminderService(String name) {
        super(name);
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        volleySingleton = VolleySingleton.getInstance(getApplicationContext());
        SharedPreferences sharedPreferences = getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, MODE_PRIVATE);
        final String authKey = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "SelfReminder");
        // Uses ID 7, the same ID showNotification posts with, so the reminder replaces this
        // placeholder instead of adding a second entry.
        startForeground(7, notificationBuilder.build());
        if (StringHelper.validateWithStringNull(authKey)) {
            try {
                // On Android 8+ this returns false if the channel was never created, and then
                // nothing is requested.
                boolean isNotificationChannelEnabled = isNotificationChannelEnabled(getApplicationContext(), "SelfReminder");
                boolean needToShowSelfReminderAlert = sharedPreferences.getBoolean("showSelfReminder", true);
                if (isNotificationChannelEnabled && needToShowSelfReminderAlert) {
                    getReminderForUser(authKey, notificationBuilder);
                }
            } catch (Exception e) {
                FirebaseEvent.setFirebaseEvent("ViewType", "notification",
                        "EXCEPTION_NOTIFICATION_UP", getApplicationContext());
            }
        }
    }

    /**
     * Asks for page 1, at most 20 reminders, for today's day of month, then fills the expanded
     * view. Only expandedView is filled; collapsedView keeps its layout defaults.
     */
    private void getReminderForUser(final String authKey, final NotificationCompat.Builder notification) {
        final RemoteViews collapsedView = new RemoteViews(getApplicationContext().getPackageName(),
                R.layout.todays_reminder_layout);
        final RemoteViews expandedView = new RemoteViews(getApplicationContext().getPackageName(),
                R.layout.todays_reminder_large_layout);
        final int pageNumber = 1;
        final String size = "20";
        final CustomUrlBuilder customUrlBuilder = new CustomUrlBuilder();
        customUrlBuilder.setUrl(ServiceApi.GET_REMINDER_BY_DAY);
        customUrlBuilder.addParameter("pageNo", "" + pageNumber);
        customUrlBuilder.addParameter("sizeLimit", "" + size);
        // "dd" gives two digits, e.g. the 5th becomes "05". Locale.ENGLISH keeps the digits ASCII
        // whatever the device locale is.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd", Locale.ENGLISH);
        String strDate = "" + dateFormat.format(new Date());
        customUrlBuilder.addParameter("day", "" + strDate);
        JsonObjectRequest getReminderRequest = new JsonObjectRequest(Request.Method.GET,
                customUrlBuilder.getUrlWithParams(), null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                FirebaseEvent.setFirebaseEvent("ViewType", "notification",
                        "API_FOR_SELF_REMINDER", getApplicationContext());
                Log.d("GET_REMINDER_LIST", "" + response);
                try {
                    if ("200".equalsIgnoreCase(response.getString("statusCode")) && !response.isNull("data")) {
                        JSONArray jsonArrayData = response.getJSONArray("data");
                        // An empty list hides the first row and returns before showNotification,
                        // so no reminder notification is posted.
                        if (jsonArrayData.length() <= 0) {
                            expandedView.setViewVisibility(R.id.linear_1, View.GONE);
                            return;
                        }
                        JSONObject jsonObj = jsonArrayData.getJSONObject(0);
                        String firstName = jsonObj.getString("name");
                        String firstNameMobileNo = jsonObj.getString("mobile_no");
                        expandedView.setTextViewText(R.id.reminder_person_name_tv_1, firstName);
                        // An empty or null number leaves the layout's default text in place.
                        if (StringHelper.isStringNotEmptyOrNotNull(firstNameMobileNo)) {
                            expandedView.setTextViewText(R.id.reminder_person_mobile_tv_1, "" + firstNameMobileNo);
                        }
                        // With one reminder, the second row and the "And Others" line are hidden.
                        // With two, only "And Others" is hidden. With three or more, all are
                        // shown.
                        if (jsonArrayData.length() > 1) {
                            JSONObject jsonObj2 = jsonArrayData.getJSONObject(1);
                            String secondName = jsonObj2.getString("name");
                            String secondNameMobileNo = jsonObj2.getString("mobile_no");
                            expandedView.setTextViewText(R.id.reminder_person_name_tv_2, secondName);
                            if (StringHelper.isStringNotEmptyOrNotNull(secondNameMobileNo)) {
                                expandedView.setTextViewText(R.id.reminder_person_mobile_tv_2, "" + secondNameMobileNo);
                            }
                        } else {
                            expandedView.setViewVisibility(R.id.linear_2, View.GONE);
                        }
                        if (jsonArrayData.length() > 2) {
                            expandedView.setTextViewText(R.id.reminder_person_tv_etc, "And Others");
                        } else {
                            expandedView.setViewVisibility(R.id.reminder_person_tv_etc, View.GONE);
                        }
                        showNotification(getApplicationContext(), expandedView, collapsedView, notification);

                    }
                } catch (Exception e) {
                    // A missing key or bad type in the response lands here, and no notification is
                    // posted.
                    FirebaseEvent.setFirebaseEvent("ViewType", "notification",
                            "EXCEPTION_NOTIFICATION_DOWN", getApplicationContext());
                    e.printStackTrace();
                }

            }
        }, QuietErrorListener.instance) {
            @Override
            public Map<String, String> getHeaders() {
                // Sends just the auth key as the header source, as the other services do.
                return GetHeaderValue.getHeaderRequest(null, null, null, authKey);
            }
        };
        volleySingleton.addToRequestQueue(getReminderRequest);
    }

    /**
     * On Android 8+ the channel must exist with an importance other than NONE. Older versions have
     * no channels, so the app-wide notification switch decides.
     */
    private boolean isNotificationChannelEnabled(Context context, @Nullable String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (TextUtils.isEmpty(channelId)) {
                return false;
            }

            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) {
                return false;
            }
            final NotificationChannel channel = manager.getNotificationChannel(channelId);
            return channel != null && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        } else {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }

    /**
     * Posts with ID 7, matching the startForeground call. Both custom views replace the standard
     * content, so no title or text is set.
     */
    private void showNotification(Context context, RemoteViews expandedView, RemoteViews collapsedView,
                                  NotificationCompat.Builder notification) {
        notification.setSmallIcon(R.mipmap.khata_logo_notify);
        notification.setColor(context.getResources().getColor(R.color.logocolor));
        notification.setAutoCancel(true);
        notification.setTicker("Khata Business");
        notification.setContentIntent(getPendingIntentForReminderListActivity(context));
        notification.setCustomBigContentView(expandedView);
        notification.setCustomContentView(collapsedView);
        notification.setPriority(NotificationCompat.PRIORITY_HIGH);
        notification.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notification.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(7, notification.build());
        }
    }

    /**
     * Fixed request code 142 with FLAG_UPDATE_CURRENT reuses one pending intent, and below Android
     * 12 it fires only once.
     */
    private PendingIntent getPendingIntentForReminderListActivity(Context context) {
        Intent intent = new Intent(context, ReminderListActivity.class);
        intent.putExtra("fromNotification", true);
        return PendingIntent.getActivity(context, 142, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
