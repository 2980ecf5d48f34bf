/*
 * Turns two kinds of incoming broadcast into repeating app-generated notifications. onReceive
 * reads the "fromWhichPage" code, checks a condition in shared preferences and maps the code to
 * the request code the service expects. It then passes that code to
 * startServiceOrCancelAlarmForNotification, which either arms a repeating alarm that first fires
 * about 15 minutes from now or cancels the alarm built for that request code.
 */
package daldatix.khataforbusiness.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.FirebaseEvent;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.services.AppGeneratedNotificationService;
import daldatix.khataforbusiness.utility.StringHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SetAlarmForNotificationReceiver extends BroadcastReceiver {

  public static final String TAG = "ShowNotificationTracsa";

  public SetAlarmForNotificationReceiver() {
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    int requestCode;
    if (intent != null) {
      // Codes other than 28 and 19, including the default 0 when the extra is absent, fall to the
      // default branch and schedule nothing.
      requestCode = intent.getIntExtra("fromWhichPage", 0);
      Log.d(TAG, "AlarmService" + "." + requestCode);
      SharedPreferences sharedPreferences = context.getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
      switch (requestCode) {
        case 28:
          // Code 28 becomes request code 13 only when the stored auth key passes
          // StringHelper.validateWithStringNull; otherwise nothing is scheduled.
          String authKey = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
          if (StringHelper.validateWithStringNull(authKey)) {
            requestCode = 13;
          } else {
            return;
          }
          break;
        case 19:
          // Code 19 becomes request code 12 at most once: the flag defaults to true and is written
          // false before scheduling, so later broadcasts return early.
          boolean show = sharedPreferences.getBoolean("mobileVerificationNotificationShown", true);
          if (show) {
            SharedPreferences.Editor sharedPreferenceEditor = sharedPreferences.edit();
            sharedPreferenceEditor.putBoolean("mobileVerificationNotificationShown", false);
            sharedPreferenceEditor.apply();
            requestCode = 12;
          } else {
            return;
          }
          break;
        default:
          return;
      }
      startServiceOrCancelAlarmForNotification(context, true, requestCode);
    }
  }

  public static void startServiceOrCancelAlarmForNotification(Context context, boolean start, int requestCode) {
    // Formatting the current time to minute precision and parsing it back drops seconds and
    // milliseconds. For example, 14:07:42 becomes 14:07:00, and adding 15 minutes gives a first
    // trigger at 14:22:00. If parsing returns null, the calendar keeps the exact current time.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd:HH:mm", Locale.ENGLISH);
    String date = simpleDateFormat.format(new Date());
    Date dateValue;
    try {
      dateValue = simpleDateFormat.parse(date);
      Calendar calendar = Calendar.getInstance();
      if (dateValue != null) {
        calendar.setTime(dateValue);
      }
      int interval = 15;  //in mins
      calendar.add(Calendar.MINUTE, interval);
      Intent alarmService = new Intent(context, AppGeneratedNotificationService.class);
      alarmService.putExtra("requestCode", requestCode);
      // The request code is the only per-call input to this PendingIntent, so cancelling needs the
      // same requestCode that was used to start the alarm.
      PendingIntent pendingIntent = AppGeneratedNotificationService.getServicePendingIntent(context, alarmService, requestCode);
      AlarmManager alarmManager = AppGeneratedNotificationService.getAlarmManager(context);
      if (null != alarmManager) {
        if (start) {
          FirebaseEvent.setFirebaseEvent("ViewType", "alarm", "NOTIFICATION_APP_GENERATED_STARTED_" + requestCode,
              context);
            /* Repeating every 24 hours */
          long repeatInterval = 1000 * 60 * 60 * 24;
          alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), repeatInterval, pendingIntent);
        } else {
          Log.d(TAG, "sAlarmManager");
          alarmManager.cancel(pendingIntent);
        }
      }
    } catch (Exception e) {
      // A parse or scheduling failure is only printed; no alarm is set or cancelled.
      e.printStackTrace();
    }
  }
}
