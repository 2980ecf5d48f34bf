/*
 * Exercises the app's notification and background paths with a logged-in shop. push hands a built
 * RemoteMessage to the messaging service. tap reads the intent held in a notification's content
 * PendingIntent. runStarted drains the services the app has started and runs the first one of the
 * wanted type by hand. The tests check posted notifications by id, preferences written from
 * message data, the update prompt, the engagement alarm, the shop-details and language services,
 * and OTP auto-fill from an SMS Retriever broadcast. Each test logs in before it runs and stops
 * the session after it.
 */
package daldatix.khataforbusiness.acticvity;

import static daldatix.khataforbusiness.ServerCalls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.goodiebag.pinview.Pinview;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.firebase.messaging.RemoteMessage;

import daldatix.khataforbusiness.AppScreens;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.ServerCalls;
import daldatix.khataforbusiness.ShopSession;
import daldatix.khataforbusiness.receiver.SetAlarmForNotificationReceiver;
import daldatix.khataforbusiness.server.LedgerServer;
import daldatix.khataforbusiness.services.AppGeneratedNotificationService;
import daldatix.khataforbusiness.services.FirebaseMessagingServices;
import daldatix.khataforbusiness.services.GetShopDetailsService;
import daldatix.khataforbusiness.services.LanguageService;
import daldatix.khataforbusiness.utility.GetAppVersion;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.List;

/** The notification and background jobs (O): push messages, the update prompt, engagement, services, the OTP receiver. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    private static final String MOBILE = "9876555001";
    /**
     * The application context shared by every test for broadcasts and system services.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private Activity home;
    /**
     * Set in logIn after the session starts; read through its shadow to inspect posted
     * notifications.
     */
    private NotificationManager notifications;

    @Before
    public void logIn() throws Exception {
        home = ShopSession.logIn(MOBILE, "Notify Stores");
        notifications = app.getSystemService(NotificationManager.class);
    }

    @After
    public void tearDown() {
        ShopSession.stop();
    }

    /** Delivers a push message to the app's messaging service, as FCM does: a notification payload when a channel is given. */
    private void push(String channel, String title, String... data) {
        Bundle message = new Bundle();
        if (channel != null) {
            message.putString("gcm.n.e", "1");
            message.putString("gcm.n.android_channel_id", channel);
            message.putString("gcm.n.title", title);
            message.putString("gcm.n.body", title + " today");
        }
        for (int i = 0; i < data.length; i += 2) {
            message.putString(data[i], data[i + 1]);
        }
        // setupService creates the messaging service, and onMessageReceived is called on it
        // directly rather than through a delivery.
        Robolectric.setupService(FirebaseMessagingServices.class).onMessageReceived(new RemoteMessage(message));
        AppScreens.settle(300);
    }

    /** The screen that a tap on the notification starts. */
    private static Intent tap(Notification notification) {
        // Reads the intent saved inside the notification's content PendingIntent, which is what a
        // tap would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** Runs the started service of this type, as the system would, with the intent that the app started it with. */
    private static void runStarted(Class<? extends IntentService> type) throws Exception {
        // Takes started services in order and discards any of another type that come before the
        // match. Throws AssertionError once the queue is empty with no match.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(type.getName())) {
                // onHandleIntent is called by reflection with the same intent the service was
                // built with, followed by a 1500 ms settle for its work.
                type.getMethod("onHandleIntent", Intent.class).invoke(Robolectric.buildService(type, started).create().get(), started);
                AppScreens.settle(1500);
                return;
            }
        }
        throw new AssertionError(type + " was not started");
    }

    @Test
    public void pushMessagesAreShownOrStoredAndATapOpensTheNamedScreen() throws Exception {
        push("GeneralNotification", "Reminders are free", "notification_screen_type", FaqSActivity.class.getName(), "videoId", "v1");
        // The general-channel notification is posted under id 3.
        Notification general = shadowOf(notifications).getNotification(3);
        assertEquals("Reminders are free", general.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(FaqSActivity.class.getName(), tap(general).getComponent().getClassName());
        assertTrue(tap(general).getBooleanExtra("fromNotification", false));

        push(null, null, "type", "ALERT", "title", "Stock check", "message", "Count the shelves", "notification_screen_type",
                ReminderListActivity.class.getName());
        // The silent message posts nothing, but stores its updateVersionCode in preferences.
        push(null, null, "type", "SILENT", "title", "Quiet", "updateVersionCode", "7");
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // Only the general and alert notifications are posted, so the silent message added none.
        assertEquals(2, shown.size());
        // Does not rely on list order: whichever of the two is not the general notification is the
        // alert.
        Notification alert = shown.get(0) == general ? shown.get(1) : shown.get(0);
        // The alert uses custom RemoteViews, so they are inflated into a FrameLayout to read its
        // texts.
        View content = alert.contentView.apply(app, new FrameLayout(app));
        assertEquals("Stock check", ((TextView) content.findViewById(R.id.notification_title_small_text_tv)).getText().toString());
        assertEquals("Count the shelves", ((TextView) content.findViewById(R.id.notification_message_small_text_tv)).getText().toString());
        assertEquals(ReminderListActivity.class.getName(), tap(alert).getComponent().getClassName());
        assertEquals("7", ShopSession.prefs().getString("updateVersionCode", null));
    }

    @Test
    public void silentPushWithANewerVersionPromptsTheUpdate() throws Exception {
        // One above the installed version code, so the stored version counts as newer.
        String newer = String.valueOf(GetAppVersion.getVersionCode() + 1);
        push("SilentNotification", "", "updateVersionCode", newer);
        assertEquals(newer, ShopSession.prefs().getString("updateVersionCode", null));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        push("GeneralNotification", "Update ready", "updateAvailable", "true");
        // Home opened from the tap starts the store page at once, because a newer version is
        // stored.
        Activity homeFromTap = AppScreens.launch(tap(shadowOf(notifications).getNotification(3)));
        assertEquals("market://details?id=daldatix.khataforbusiness", AppScreens.nextStarted().getDataString());
        View update = homeFromTap.findViewById(R.id.app_update_linear);
        assertEquals(View.VISIBLE, update.getVisibility());
        update.performClick();
        // The update bar on Home opens the same store page when clicked.
        assertEquals("market://details?id=daldatix.khataforbusiness", AppScreens.nextStarted().getDataString());
    }

    @Test
    public void engagementNotificationAsksAShopWithoutCustomersToAddOne() throws Exception {
        AppGeneratedNotificationService.sAlarmManager = null;
        app.sendBroadcast(new Intent(app, SetAlarmForNotificationReceiver.class).putExtra("fromWhichPage", 28));
        AppScreens.settle(300);
        // The receiver schedules an alarm. The intent inside its PendingIntent is used to build
        // and run the notification service as the alarm would.
        Intent alarm = shadowOf(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation).getSavedIntent();
        AppGeneratedNotificationService service = Robolectric.buildService(AppGeneratedNotificationService.class, alarm).create().get();
        service.onHandleIntent(alarm);
        AppScreens.settle(1500);
        // The engagement prompt is posted under id 5.
        Notification prompt = shadowOf(notifications).getNotification(5);
        assertEquals("Too easy to add customer in Khata Business", prompt.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(AddCustomerActivity.class.getName(), tap(prompt).getComponent().getClassName());

        // After the prompt is cancelled and two customers are added, a second run posts nothing at
        // id 5, so the prompt depends on the shop having no customers.
        notifications.cancel(5);
        for (String name : new String[]{"Asha", "Bala"}) {
            call("PUT", "/api/shop/v1/add-customer", null, new JSONObject().put("name", name).put("mobileNo", ""));
        }
        service.onHandleIntent(alarm);
        AppScreens.settle(1500);
        assertNull(shadowOf(notifications).getNotification(5));
    }

    @Test
    public void languageAndShopDetailsServicesSyncWithTheServer() throws Exception {
        // Changes the shop details on the server so the service has new values to copy into
        // preferences.
        call("POST", "/api/shop/v1/update-shop-details", null, new JSONObject().put("name", "Notify Stores")
                .put("email", "notify@shop.example").put("gst_number", "27AAAAA0000A1Z5").put("state_code", "MH"));
        runStarted(GetShopDetailsService.class);
        assertEquals("notify@shop.example", ShopSession.prefs().getString("shopEmail", null));
        assertEquals("MH", ShopSession.prefs().getString("stateCode", null));

        home.findViewById(R.id.navigation_notifications).performClick();
        AppScreens.settle(500);
        home.findViewById(R.id.change_language_linear).performClick();
        ListView languages = AppScreens.followNext().findViewById(R.id.langauge_list);
        for (int i = 0; i < languages.getChildCount(); i++) {
            // Clicks the row labelled हिन्दी. The click is expected to start LanguageService,
            // which runStarted then executes.
            if (AppScreens.texts(languages.getChildAt(i)).contains("हिन्दी")) {
                languages.performItemClick(languages.getChildAt(i), i, i);
            }
        }
        runStarted(LanguageService.class);
        // A fresh sign-in response reports langCode hi, which shows the server stored the choice.
        JSONObject login = call("POST", "/api/shop/v1/shop-signin", null, new JSONObject().put("username", MOBILE)
                .put("password", ShopSession.PASSWORD));
        assertEquals("hi", login.getJSONObject("data").getString("langCode"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void smsRetrieverFillsTheOtpAndVerifiesIt() throws Exception {
        Activity login = AppScreens.launch(new Intent(app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.user_name)).setText(MOBILE);
        login.findViewById(R.id.forgot_password).performClick();
        Activity otp = AppScreens.followNext();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.captcha_code_value)).setText(ServerCalls.sms(MOBILE, "captcha "));
        ShadowDialog.getLatestDialog().findViewById(R.id.id_confirm_mobile_numers).performClick();
        AppScreens.settle(1500);
        // Play services (absent here) answer startSmsRetriever with success, on which the screen binds its listener.
        Method bind = OTPVerifyActivity.class.getDeclaredMethod("smsReceiver");
        bind.setAccessible(true);
        bind.invoke(otp);
        String sms = LedgerServer.lastSms(MOBILE);
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Shop 2026: " + sms));
        AppScreens.settle(1500);
        // The pin view must hold exactly the OTP code from the SMS.
        assertEquals(ServerCalls.sms(MOBILE, "OTP "), ((Pinview) otp.findViewById(R.id.pinview_ed_otp)).getValue());
        Intent change = AppScreens.nextStarted();
        assertEquals(FORGOTPasswordChangePassword.class.getName(), change.getComponent().getClassName());
        // Verifying the OTP starts the password-change screen with a non-empty token.
        assertFalse(change.getStringExtra("token").isEmpty());
    }
}
