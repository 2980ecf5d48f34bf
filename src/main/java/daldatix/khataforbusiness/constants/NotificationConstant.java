/*
 * Keys, schedule timings and alert-level strings used for the app's notifications.
 */
package daldatix.khataforbusiness.constants;

import android.app.AlarmManager;

public class NotificationConstant {
    public static final String CLASS_WITH_PACKAGE_NAME = "notification_screen_type";
    public static final String FROM_NOTIFICATION = "fromNotification";
    public static final String ADD_CUSTOMER_NOTIFICATION_SHOWN = "addCustomerNotificatioNShown";
    public static final String MOBILE_VERIFICATION_NOTIFICATION_SHOWN = "mobileVerificationNotificationShown";
    public static final String SAFE_KHATA_NOTIFICATION_SHOW = "showSafeKhataNotification";
    public static final String SELF_REMINDER_SET = "selfReminderSet";
    public static final String PLAY_VIDEO = "playVideo";
    public static final String SHOW_SELF_REMINDER = "showSelfReminder";
    /**
     * With HOUR_TIME_FOR_SELF_REMINDER this gives a reminder time of 10:11.
     */
    public static final int MINUTE_TIME_FOR_SELF_REMINDER = 11;
    public static final int HOUR_TIME_FOR_SELF_REMINDER = 10;
    /**
     * AlarmManager.INTERVAL_DAY is one day in milliseconds, 86,400,000, so both intervals here are
     * one day.
     */
    public static final long INTERVAL_TIME_FOR_NOTIFICATION_SELF_REMINDER = (AlarmManager.INTERVAL_DAY);
    public static final long INTERVAL_TIME_NOTIFICATION_ADD_CUSTOMER_AND_SAFE_KHATA = (AlarmManager.INTERVAL_DAY);
    /**
     * A delay of 15 minutes.
     */
    public static final int MINUTES_AFTER_ADD_CUSTOMER_OR_SAFE_KHATA_NOTIFICATION_TO_APPEAR = 15;
    /**
     * 12 and 13 tell the mobile-verification and add-customer notifications apart.
     */
    public static final int FOR_MOBILE_VERIFICATION_FIRST_STEP = 12;
    public static final int FOR_ADD_CUSTOMER = 13;
    public static final String DELETE_CHANNEL = "deleteChannel";
    /**
     * Alert levels are upper-case strings, so a comparison must use the same case.
     */
    public static final String NOTIFICATION_ALERT_ALERT = "ALERT";
    public static final String NOTIFICATION_ALERT_SILENT = "SILENT";
    public static final String NOTIFICATION_ALERT_WARNING = "WARNING";
    public static final String NOTIFICATION_ALERT_NORMAL_SHOW = "NORMAL";
    public static final String UPDATE_VERSION_CODE = "updateVersionCode";
    public static final String UPDATE_AVAILABLE = "updateAvailable";
}
