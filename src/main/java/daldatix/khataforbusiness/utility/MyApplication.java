/*
 * Sets up process-wide state when the app starts. attachBaseContext passes the base context
 * through LocaleHelper with "en" and installs MultiDex, and then onCreate runs: it stores a static
 * application context, opens the shared preferences, validates any saved auth key, gets the
 * analytics instance and applies the saved locale. On Android O and later it also registers five
 * notification channels. Configuration changes apply the locale again, and getDefaultTracker
 * creates one shared analytics tracker the first time it is asked for.
 */
package daldatix.khataforbusiness.utility;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.acticvity.HomeActivity;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.LocaleHelper;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.custom.ValidateAuthKey;

import java.util.Locale;

public class MyApplication extends Application {

    /**
     * Set in onCreate and returned by getAppContext, so it is null until the application's
     * onCreate has run.
     */
    public static Context context;

    public SharedPreferences sharedPreferences;
    /**
     * Channel IDs are what the system matches channels by, and the matching names are what the
     * user sees in the app's notification settings.
     */
    public static final String CHANNEL_1_ID = "channel1";
    public static final String CHANNEL_ID_GENERAL_NOTIFICATION = "GeneralNotification";
    public static final String CHANNEL_NAME_GENERAL_NOTIFICATION = "General Notification";

    public static final String CHANNEL_ID_SILENT_NOTIFICATION = "SilentNotification";
    public static final String CHANNEL_NAME_SILENT_NOTIFICATION = "Silent Notification";

    public static final String CHANNEL_ID_APP_GENERATED = "AppGenerated";
    public static final String CHANNEL_NAME_APP_GENERATED = "User Notification";


    public static final String CHANNEL_ID_SELF_REMINDER = "SelfReminder";
    public static final String CHANNEL_NAME_SELF_REMINDER = "Self Reminder";
    /**
     * Assigned in onCreate before any channel is set up, so each setUp method can rely on it; each
     * method still checks for null in case getSystemService returns none.
     */
    public NotificationManager notificationManager;

    //Analytics
    public static GoogleAnalytics sAnalytics;
    /**
     * Starts null and is filled once by getDefaultTracker, which needs sAnalytics to have been set
     * in onCreate first.
     */
    public static Tracker sTracker;


    @Override
    public void attachBaseContext(Context base) {
        // The context handed to super is whatever LocaleHelper.onAttach returns for "en".
        // MultiDex.install comes afterwards so that classes in secondary dex files can load before
        // onCreate runs.
        super.attachBaseContext(LocaleHelper.onAttach(base, "en"));
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so that any code that calls getAppContext from the steps below gets a
        // non-null context.
        context = getApplicationContext();
        sharedPreferences = getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, MODE_PRIVATE);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A null default means no key was ever saved, and in that case validation is skipped.
        String authKey = sharedPreferences.getString(SharedPreferencesConstant.AUTHKEY_KEY, null);
        if (authKey != null)
            ValidateAuthKey.authKeyValidation(getApplicationContext());
        // This must be set before getDefaultTracker is called, because that method calls
        // newTracker on it.
        sAnalytics = GoogleAnalytics.getInstance(this);
        // setLanguage applies the stored "language" and setLocale then applies
        // HomeActivity.getLocale, which reads the same key.
        setLanguage();
        setLocale();

        // If a channel with the same ID already exists, createNotificationChannel only updates its
        // name and description, so repeating these calls on each start keeps the user's settings
        // for that channel.
        setUpChannelGeneralChannel();
        setUpSilentChannel();
        setUpNormalChannel();
        setUpAppGeneratedChannel();
        setUpAppSelfReminderChannel();

    }


    public static Context getAppContext() {
        return context;
    }

    /**
     * Does nothing when no "language" value is stored. Otherwise it builds a Locale from the
     * stored code (for example "fr" gives Locale("fr")), makes it the JVM default and writes it
     * into the base context's resources.
     */
    private void setLanguage() {
        String language = sharedPreferences.getString("language", null);
        if (language != null) {
            Locale locale = new Locale(sharedPreferences.getString("language", null));
            Log.d("ASDfghj", "myapp  " + locale);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * Only forwards to the framework implementation; it adds no behaviour.
     */
    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        super.registerActivityLifecycleCallbacks(callback);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // A system configuration change can bring back the device locale, so the stored language
        // is applied again after super handles the change.
        super.onConfigurationChanged(newConfig);
        setLanguage();
        setLocale();


    }

    private void setLocale() {

        // Works on the application's own resources, while setLanguage updates the base context's
        // resources.
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = HomeActivity.getLocale(this);
        // Updates only when the current locale differs from the one HomeActivity.getLocale
        // returns, so matching locales cause no second updateConfiguration. Passing null display
        // metrics keeps the current ones.
        if (!configuration.locale.equals(locale)) {
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, null);

        }


    }

    /**
     * Returns the default {@link Tracker} for this app, which you can use to
     * send hits into Google Analytics.
     */

    synchronized public Tracker getDefaultTracker() {
        // Marked synchronized, so concurrent first calls still create only one tracker from the
        // global_tracker XML.
        if (sTracker == null) {
            sTracker = sAnalytics.newTracker(R.xml.global_tracker);
        }
        return sTracker;
    }

    private void setUpChannelGeneralChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel =
                    new NotificationChannel(CHANNEL_ID_GENERAL_NOTIFICATION, CHANNEL_NAME_GENERAL_NOTIFICATION,
                            NotificationManager.IMPORTANCE_HIGH);
            // The general channel turns lights on and vibration off; the other channels keep the
            // system defaults for both.
            channel.enableLights(true);
            channel.enableVibration(false);

            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }

    private void setUpAppSelfReminderChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel =
                    new NotificationChannel(CHANNEL_ID_SELF_REMINDER, CHANNEL_NAME_SELF_REMINDER,
                            NotificationManager.IMPORTANCE_HIGH);
            // Unlike the other channels, this one is created only when no channel with its ID
            // exists yet.
            if (notificationManager != null && notificationManager.getNotificationChannel(CHANNEL_ID_SELF_REMINDER) == null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    private void setUpSilentChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel =
                    new NotificationChannel(CHANNEL_ID_SILENT_NOTIFICATION, CHANNEL_NAME_SILENT_NOTIFICATION,
                            NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }


    private void setUpNormalChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel =
                    new NotificationChannel(CHANNEL_1_ID, "Khata Notifications",
                            NotificationManager.IMPORTANCE_HIGH);

            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }

    private void setUpAppGeneratedChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel =
                    new NotificationChannel(CHANNEL_ID_APP_GENERATED, CHANNEL_NAME_APP_GENERATED,
                            NotificationManager.IMPORTANCE_HIGH);

            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }


}
