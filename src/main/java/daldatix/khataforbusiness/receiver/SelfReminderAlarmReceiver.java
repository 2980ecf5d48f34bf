/*
 * Schedules the self reminder: it finds the next moment that matches the hour and minute in
 * NotificationConstant, today if that time is still ahead or tomorrow if it has passed, and
 * registers a repeating RTC_WAKEUP alarm that starts AppGeneratedSelfReminderService. The receiver
 * and any other caller use the same static method. Because the PendingIntent always uses request
 * code 88, each call replaces the alarm already registered instead of adding a second one.
 */
package daldatix.khataforbusiness.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import daldatix.khataforbusiness.constants.NotificationConstant;
import daldatix.khataforbusiness.services.AppGeneratedNotificationService;
import daldatix.khataforbusiness.services.AppGeneratedSelfReminderService;

import java.util.Calendar;

public class SelfReminderAlarmReceiver extends BroadcastReceiver {

  public static final String TAG = "SelfReminderAlarm";

  public SelfReminderAlarmReceiver() {
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Every broadcast recomputes and re-registers the same alarm; the intent's action and extras
    // are ignored.
    startOrCancelAlarmForSelfReminder(context);
  }

  public static void startOrCancelAlarmForSelfReminder(Context context) {
    try {
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(System.currentTimeMillis());
      calendar.set(Calendar.HOUR_OF_DAY, NotificationConstant.HOUR_TIME_FOR_SELF_REMINDER);
      calendar.set(Calendar.MINUTE, NotificationConstant.MINUTE_TIME_FOR_SELF_REMINDER);
      calendar.set(Calendar.SECOND, 0);

      Calendar calendarCurrent = Calendar.getInstance();

      // Example: with a configured time of 09:00 and a current time of 10:30, the calendar first
      // holds today at 09:00, which is before now, so one day is added and the first alarm fires
      // tomorrow at 09:00.
      if (calendar.before(calendarCurrent)) {
        calendar.add(Calendar.DATE, 1);
      }
      Intent alarmService = new Intent(context, AppGeneratedSelfReminderService.class);
      PendingIntent pendingIntent = getServicePendingIntent(context, alarmService);
      AlarmManager alarmManager = AppGeneratedNotificationService.getAlarmManager(context);
      // If no AlarmManager is returned, nothing is scheduled and no error is raised.
      if (null != alarmManager) {
          /* Repeating every 24 hours */
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), NotificationConstant.INTERVAL_TIME_FOR_NOTIFICATION_SELF_REMINDER, pendingIntent);
      }
    } catch (Exception e) {
      // Any exception while building the time or the alarm is only printed, so this call leaves no
      // alarm registered.
      e.printStackTrace();
    }
  }

  /**
   * Request code 88 is fixed, so every caller shares one PendingIntent per target, and
   * FLAG_UPDATE_CURRENT swaps in the newest extras. From Android 8 (O) that branch starts a
   * foreground service, and it adds FLAG_IMMUTABLE, which Android 12 (S) requires.
   */
  public static PendingIntent getServicePendingIntent(Context context, Intent intent) {
    PendingIntent pendingIntent;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      pendingIntent = PendingIntent.getForegroundService(context, 88, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    } else {
      pendingIntent = PendingIntent.getService(context, 88, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    return pendingIntent;
  }

}
