/*
 * Exercises the reminder screens and the self-reminder service under Robolectric for a shop logged
 * in with two customers, whose server uids are kept in `asha` and `ravi`. Reminders are mostly set
 * straight on the server with `call` and read back with `reminderOf`. The screens are driven by
 * helpers that tap rows, turn the day wheel, open menus and search. After each tap,
 * `AppScreens.settle` lets server answers and posted UI work run before any assertion. The
 * self-reminder test follows the alarm the app scheduled to the service it starts, then reads the
 * customer names from the posted notification's inflated view.
 */
package daldatix.khataforbusiness.acticvity;

import static daldatix.khataforbusiness.ServerCalls.addCustomer;
import static daldatix.khataforbusiness.ServerCalls.call;
import static daldatix.khataforbusiness.ShopSession.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import daldatix.khataforbusiness.AppScreens;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.ShopSession;
import daldatix.khataforbusiness.response.CustomerDetails;
import daldatix.khataforbusiness.services.AppGeneratedNotificationService;
import daldatix.khataforbusiness.services.AppGeneratedSelfReminderService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** Reminders: the calendar, the shop-wide and chosen customers' auto-reminders, one customer's day, sending one now, the daily self-reminder. */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {
    private Activity home;
    private String asha, ravi;

    @Before
    public void logInWithTwoCustomers() throws Exception {
        // Clears the alarm manager the app caches before logging in, so the one cached during this
        // test's login is the one the self-reminder test inspects, not one left from an earlier
        // test.
        AppGeneratedNotificationService.sAlarmManager = null;
        home = ShopSession.logIn("9876511111", "Reminder Stores");
        asha = addCustomer("Asha", "9812345671");
        ravi = addCustomer("Ravi", "9812345672");
    }

    @After
    public void stop() {
        ShopSession.stop();
    }

    /**
     * Sets an active reminder for one customer on the given day of the month, directly on the
     * server; the day is sent as a string.
     */
    private static void remind(String uid, int day) throws Exception {
        call("POST", "/api/shop/v1/set-multiple-customer-reminder", null, new JSONObject().put("date", "" + day)
                .put("status", true).put("customerUid", uid));
    }

    /** Today's reminder for the customer; the app offers days 1 to 28, so on the 29th to 31st it is set in the stand-in's books. */
    private static void remindToday(String uid, int today) throws Exception {
        // Days 1 to 28 go through the normal server call; days 29 to 31 are written by reflection
        // into the server's customer record instead.
        if (today <= 28) {
            remind(uid, today);
            return;
        }
        // Reaches the customer map through the static `server` field of ShopSession, then its
        // `ledger`, then `customers`, and looks up the record by uid.
        Object customer = ((Map<?, ?>) field(field(field(null, ShopSession.class, "server"), null, "ledger"), null, "customers")).get(uid);
        Field day = customer.getClass().getDeclaredField("reminderDay"), on = customer.getClass().getDeclaredField("reminderOn");
        day.setAccessible(true);
        on.setAccessible(true);
        // Writes the same two values that a reminder call sets: the day and the on flag.
        day.set(customer, today);
        on.set(customer, true);
    }

    /**
     * With a null uid it reads the shop-wide reminder; with a uid it appends `cust_unique_id` and
     * reads that customer's reminder.
     */
    private static JSONObject reminderOf(String uid) throws Exception {
        return call("GET", "/api/shop/v1/get-shop-reminder" + (uid == null ? "" : "?cust_unique_id=" + uid), null, null)
                .getJSONObject("data");
    }

    /** Turns the day wheel as a finger would and returns the day it stops on. */
    private static int turnWheel(RecyclerView wheel, TextView selected) {
        // Scrolling toward position 40 moves the wheel off its start. The day it lands on is read
        // from the label after a 2000 ms settle rather than assumed, so the test holds whatever
        // day the wheel snaps to.
        wheel.smoothScrollToPosition(40);
        AppScreens.settle(2000);
        return Integer.parseInt(selected.getText().toString());
    }

    /**
     * Sends a real down and up touch pair at the centre of the row, so the list's own touch
     * handling runs; the up comes 50 ms after the down, making it a tap. The row index counts
     * laid-out children.
     */
    static void tapRow(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppScreens.settle(500);
    }

    private static void tapItem(AdapterView<?> list, int position) {
        // `getChildAt` counts from the first visible row, so the position is shifted by
        // `getFirstVisiblePosition` to find the row's view, while the click itself keeps the
        // adapter position.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        AppScreens.settle(500);
    }

    /** The texts of a view that is drawn in the notification shade, not on a screen. */
    private static String texts(View view) {
        // Walks the view tree depth first and joins every TextView's text, each followed by a
        // space; a view that is neither a TextView nor a ViewGroup adds nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Taps every laid-out row whose texts contain the name, then returns the activity that the
     * last tap started.
     */
    private Activity customerDetails(String name) throws Exception {
        Activity list = AppScreens.openFrom(home, R.id.navigation_dashboard, R.id.goto_customer_list);
        ListView rows = list.findViewById(R.id.customer_list_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppScreens.texts(rows.getChildAt(i)).contains(name)) {
                tapItem(rows, i);
            }
        }
        return AppScreens.followNext();
    }

    private static void menu(Activity details, int item) {
        // Opens the three-dots popup, then calls its item listener directly with the item found by
        // id instead of tapping the popup.
        details.findViewById(R.id.three_dots_menu_img).performClick();
        ShadowPopupMenu popup = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        popup.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(item));
        AppScreens.settle(500);
    }

    @Test
    public void calendarMarksTheReminderDaysAndListsTheChosenDaysCustomers() throws Exception {
        // Two customers on different days; grid cell 4 is day 5, so tapping it must list Asha and
        // not Ravi.
        remind(asha, 5);
        remind(ravi, 12);
        Activity calendar = AppScreens.openFrom(home, R.id.navigation_dashboard, R.id.payment_due_date_card);
        GridView days = calendar.findViewById(R.id.grid_view_reminder_calender);
        tapItem(days, 4);
        List<String> shown = AppScreens.texts(calendar.findViewById(R.id.list_view_for_reminders));
        assertTrue(shown.toString(), shown.contains("Asha") && !shown.contains("Ravi"));
        // Cell day-1 holds that day, and only the cells for days 5 and 12 may show the blip.
        for (int day = 1; day <= 28; day++) {
            assertEquals("day " + day, day == 5 || day == 12,
                    days.getChildAt(day - 1).findViewById(R.id.blip_reminder_card).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void shopWideAutoReminderSavesTheChosenDayAndSwitchedOn() throws Exception {
        Activity screen = AppScreens.openFrom(home, R.id.navigation_notifications, R.id.auto_reminder_linear);
        // The saved day must equal wherever the wheel stopped. The switch row is tapped once to
        // turn the reminder on before saving.
        int day = turnWheel(screen.findViewById(R.id.day_picker_recycler_view), screen.findViewById(R.id.selected_day_tv));
        screen.findViewById(R.id.reminder_switch_linear_lyt).performClick();
        screen.findViewById(R.id.save_auto_rem_settings).performClick();
        AppScreens.settle(1000);
        assertEquals(day, reminderOf(null).getInt("day"));
        assertTrue(reminderOf(null).getBoolean("status"));
        assertTrue(AppScreens.texts(screen).contains(screen.getString(R.string.toast_text1_auto_rem)));
    }

    @Test
    public void autoReminderForChosenCustomersSavesTheirDay() throws Exception {
        Activity screen = AppScreens.openFrom(home, R.id.navigation_notifications, R.id.auto_reminder_linear);
        // Row 1 of the category list opens the customer list; both customers are ticked before
        // moving on.
        tapRow(screen.findViewById(R.id.customer_category_for_reminder_list_view), 1);
        ListView customers = screen.findViewById(R.id.list_view_customer_list);
        tapItem(customers, 0);
        tapItem(customers, 1);
        screen.findViewById(R.id.next_step_btn_reminder).performClick();
        AppScreens.settle(500);
        AlertDialog set = dialog();
        // The dialog must count the two ticked customers, and each one must then get the wheel's
        // day with status on.
        assertEquals("2", ((TextView) set.findViewById(R.id.selected_customer_count_dialog_tv)).getText().toString());
        int day = turnWheel(set.findViewById(R.id.day_picker_recycler), set.findViewById(R.id.selected_day_dialog_tv));
        ((Switch) set.findViewById(R.id.switch_reminder_customer)).setChecked(true);
        set.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppScreens.settle(1000);
        for (String uid : new String[]{asha, ravi}) {
            assertEquals(day, reminderOf(uid).getInt("day"));
            assertTrue(reminderOf(uid).getBoolean("status"));
        }
    }

    /** Part of a name typed in "Choose customers" lists the server's match, and picking it selects that customer. */
    @Test
    public void autoReminderSearchListsAndSelectsTheMatchingCustomer() throws Exception {
        Activity screen = AppScreens.openFrom(home, R.id.navigation_notifications, R.id.auto_reminder_linear);
        tapRow(screen.findViewById(R.id.customer_category_for_reminder_list_view), 1);
        // Typing "rav" must give exactly one server match, Ravi, in the dropdown adapter; picking
        // it must count one chosen customer.
        AutoCompleteTextView search = search(screen, "rav");
        assertEquals("1 Ravi", search.getAdapter().getCount() + " " + ((CustomerDetails) search.getAdapter().getItem(0)).getCustomerName());
        assertEquals("1", pickFirstAndCountChosen(screen, search));
    }

    /** A customer ticked in the list and then picked from the search is chosen once. */
    @Test
    public void customerTickedAndPickedFromSearchIsChosenOnce() throws Exception {
        Activity screen = AppScreens.openFrom(home, R.id.navigation_notifications, R.id.auto_reminder_linear);
        tapRow(screen.findViewById(R.id.customer_category_for_reminder_list_view), 1);
        ListView customers = screen.findViewById(R.id.list_view_customer_list);
        // Ticks Ravi's row in whichever order the list shows the two customers, then picks Ravi
        // again from the search; the chosen count must stay 1.
        tapItem(customers, "Ravi".equals(((CustomerDetails) customers.getAdapter().getItem(0)).getCustomerName()) ? 0 : 1);
        assertEquals("1", pickFirstAndCountChosen(screen, search(screen, "rav")));
    }

    /** Picks the search's first match, goes on, and returns the count of chosen customers that the dialog shows. */
    private static String pickFirstAndCountChosen(Activity screen, AutoCompleteTextView search) {
        // Selects the first dropdown entry and completes with it as a user's pick, then moves on
        // and reads the count from the latest dialog.
        search.setListSelection(0);
        search.performCompletion();
        AppScreens.settle(300);
        screen.findViewById(R.id.next_step_btn_reminder).performClick();
        AppScreens.settle(500);
        return ((TextView) dialog().findViewById(R.id.selected_customer_count_dialog_tv)).getText().toString();
    }

    /** Types into "Choose customers"' search and waits for the server's matches to drop down. */
    private static AutoCompleteTextView search(Activity screen, String typed) {
        AutoCompleteTextView search = screen.findViewById(R.id.search_customer_edt_for_reminder);
        // Focus is requested before typing, as it would be for a user; the 2500 ms settle lets the
        // server's matches arrive before the dropdown is shown.
        search.requestFocus();
        search.setText(typed);
        AppScreens.settle(2500);
        search.showDropDown(); // as the view does once its window has focus, which Robolectric's windows lack
        AppScreens.settle(300);
        return search;
    }

    @Test
    public void resetClearsTheShopAndCustomerReminders() throws Exception {
        // Sets the shop reminder on day 10 and Asha's on day 5 on the server before the screen
        // opens, so the reset has something to clear.
        call("POST", "/api/shop/v1/set-shop-reminder", null, new JSONObject().put("date", "10").put("status", true));
        remind(asha, 5);
        Activity screen = AppScreens.openFrom(home, R.id.navigation_notifications, R.id.auto_reminder_linear);
        shadowOf(screen).clickMenuItem(R.id.reset_auto_reminder);
        // In this dialog, the negative button is the one that performs the reset.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppScreens.settle(1000);
        // After the reset, the shop reminder has no day and status false, and Asha's reminder has
        // no day.
        assertTrue(reminderOf(null).isNull("day") && !reminderOf(null).getBoolean("status"));
        assertTrue(reminderOf(asha).isNull("day"));
        assertEquals(screen.getString(R.string.reset_text_settings), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerReminderDayRefuses29AndSavesADayUpTo28() throws Exception {
        Activity details = customerDetails("Asha");
        details.findViewById(R.id.set_auto_reminder_img).performClick();
        AppScreens.settle(300);
        AlertDialog set = dialog();
        EditText day = set.findViewById(R.id.edit_no_day_reminder);
        // 29 is above the 28-day limit: the toast must appear and nothing may be saved. Then 21
        // with the switch on is saved, and the dialog closes.
        day.setText("29");
        set.findViewById(R.id.set_reminder_customer).performClick();
        AppScreens.settle(500);
        assertEquals(details.getString(R.string.cannot_greater_than28), ShadowToast.getTextOfLatestToast());
        assertTrue(reminderOf(asha).isNull("day"));
        day.setText("21");
        ((Switch) set.findViewById(R.id.reminder_switch)).setChecked(true);
        set.findViewById(R.id.set_reminder_customer).performClick();
        AppScreens.settle(1000);
        assertEquals(21, reminderOf(asha).getInt("day"));
        assertTrue(reminderOf(asha).getBoolean("status"));
        assertFalse(set.isShowing());
    }

    @Test
    public void reminderSentNowBySmsAndShareCarriesTheBalance() throws Exception {
        // A 250 debit gives Asha a balance that the reminder text must quote; the transaction time
        // is a single space.
        call("PUT", "/api/shop/v1/debit-amount", null, new JSONObject().put("amount", "250").put("uid", asha).put("transaction_time", " "));
        // Storage permissions are granted to the application before the details screen opens, so
        // the send options already hold them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity details = customerDetails("Asha");
        menu(details, R.id.set_reminder);
        dialog().findViewById(R.id.send_via_sms_lay).performClick();
        // The SMS option starts an smsto: intent to Asha's number, and its body carries the
        // message.
        Intent sms = AppScreens.nextStarted();
        assertEquals("smsto:9812345671", sms.getDataString());
        // (?s) lets .* span the message's line breaks; the text must greet Asha, then quote 250,
        // then name the shop.
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").matches("(?s)Dear Asha,.*250.*Reminder Stores"));
        menu(details, R.id.set_reminder);
        dialog().findViewById(R.id.send_via_more_lay).performClick();
        // The share option starts a chooser, whose EXTRA_INTENT holds the actual share with the
        // same text.
        Intent share = AppScreens.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).matches("(?s)Dear Asha,.*250.*Reminder Stores"));
    }

    @Test
    public void dailySelfReminderNotifiesTodaysCustomers() throws Exception {
        // Day of the month on the device clock. Both customers get their reminder on this day, by
        // reflection when it is the 29th to 31st.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        remindToday(asha, today);
        remindToday(ravi, today);
        // the alarm manager that the app caches (that of the first context which asked for it)
        PendingIntent alarm = shadowOf(AppGeneratedNotificationService.sAlarmManager).getNextScheduledAlarm().operation;
        // The alarm's PendingIntent must start the self-reminder service. The service is then
        // built and its onHandleIntent called directly with that same intent.
        Intent start = shadowOf(alarm).getSavedIntent();
        assertEquals(AppGeneratedSelfReminderService.class.getName(), start.getComponent().getClassName());
        AppGeneratedSelfReminderService service = Robolectric.buildService(AppGeneratedSelfReminderService.class, start).create().get();
        service.onHandleIntent(start);
        AppScreens.settle(1500);
        // Looks up the notification by id 7 and inflates its big content view off screen, so its
        // texts are read with the local `texts` walker.
        Notification shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(7);
        String names = texts(shown.bigContentView.apply(RuntimeEnvironment.getApplication(), null));
        assertTrue(names, names.contains("Asha") && names.contains("Ravi"));
    }
}
