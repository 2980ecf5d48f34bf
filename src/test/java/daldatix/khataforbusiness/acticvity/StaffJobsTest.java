/*
 * Robolectric tests of shop users, or staff, on the Gold plan. Before each test the owner logs in,
 * the shop is put on the Gold plan, two groups named Street and Market are created on the server,
 * and the app restarts from the splash screen. The helpers staff, group, user and permissions set
 * up and read state straight through ServerCalls.call, while the tests drive the users list, the
 * permissions screen and the group dialog and then read the server back. The last two tests log in
 * as a staff user with ShopSession.logInAs and compare what that login shows with the owner's
 * view, reusing helpers from ReportJobsTest and ReminderJobsTest.
 */
package daldatix.khataforbusiness.acticvity;

import static daldatix.khataforbusiness.ServerCalls.addCustomer;
import static daldatix.khataforbusiness.ServerCalls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;

import com.google.android.material.textfield.TextInputLayout;

import daldatix.khataforbusiness.AppScreens;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.ShopSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Shop users: listed and deleted, added, their permissions and groups, and what a staff user's login shows. */
@RunWith(RobolectricTestRunner.class)
public class StaffJobsTest {
    private static final String OWNER = "9876522222", RAVI = "9812300000";
    private Activity home;
    /**
     * Group ids returned by the create-group calls in setup, used later to assign customers and
     * users.
     */
    private String street, market;

    @Before
    public void ownerOnTheGoldPlanWithTwoGroups() throws Exception {
        ShopSession.logIn(OWNER, "Staff Stores");
        ShopSession.onGoldPlan(OWNER);
        street = group("Street");
        market = group("Market");
        // the owner opens the app again after the plan change
        AppScreens.launch(new Intent(RuntimeEnvironment.getApplication(), SplashLogoActivity.class));
        home = AppScreens.followNext();
    }

    @After
    public void stop() {
        ShopSession.stop();
    }

    /**
     * Creates a group named in the query string and returns its group_id from the response's data.
     */
    private static String group(String name) throws Exception {
        return call("PUT", "/api/shop/user/group/create-group?group_name=" + name, null, null).getJSONObject("data").getString("group_id");
    }

    /**
     * Creates a staff user with the shared password and then finds them by mobile in the users
     * list to get their unique_id, since the create call's response is not read.
     */
    private static String staff(String name, String mobile) throws Exception {
        call("PUT", "/api/shop-user/v1/create", null, new JSONObject().put("name", name).put("mobileNo", mobile)
                .put("country_code", "IN").put("password", ShopSession.PASSWORD).put("email", " "));
        return user(mobile).getString("unique_id");
    }

    /**
     * Linear search of all shop users by mobile_no that returns null when none matches, which the
     * deletion and short-password tests rely on.
     */
    private static JSONObject user(String mobile) throws Exception {
        JSONArray users = call("GET", "/api/shop-user/v1/get-all", null, null).getJSONArray("data");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("mobile_no").equals(mobile)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Flattens the permission array into one object keyed by type with each status as its value;
     * if a type repeats, its last status wins.
     */
    private static JSONObject permissions(String uid) throws Exception {
        JSONObject out = new JSONObject();
        JSONArray all = call("GET", "/api/shop-user/v1/get-permissions?uid=" + uid, null, null).getJSONArray("data");
        for (int i = 0; i < all.length(); i++) {
            out.put(all.getJSONObject(i).getString("type"), all.getJSONObject(i).getBoolean("status"));
        }
        return out;
    }

    private Activity usersList() throws Exception {
        home.findViewById(R.id.add_User_Linear).performClick();
        return AppScreens.followNext();
    }

    /**
     * Returns the first laid-out child whose texts contain the given text, else fails with the
     * texts of the whole list; rows not yet laid out cannot be found.
     */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppScreens.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + AppScreens.texts(list));
    }

    private static Activity permissionsOf(Activity users, String name) throws Exception {
        ListView list = users.findViewById(R.id.users_listView);
        View row = row(list, name);
        // The id passed is 0, not the row's position.
        list.performItemClick(row, list.indexOfChild(row), 0);
        AppScreens.settle(1000);
        return AppScreens.followNext();
    }

    @Test
    public void usersListedAndAnEditableUserDeleted() throws Exception {
        staff("Ravi", RAVI);
        staff("Meena", "9812300001");
        Activity users = usersList();
        ListView list = users.findViewById(R.id.users_listView);
        // The owner's own row hides its delete icon. Ravi's row shows one, and its confirm dialog
        // must remove him from the server and the list while Meena stays.
        assertEquals(View.GONE, row(list, OWNER).findViewById(R.id.delete_user_img).getVisibility());
        row(list, "Ravi").findViewById(R.id.delete_user_img).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppScreens.settle(1000);
        assertNull(user(RAVI));
        assertTrue(AppScreens.texts(list).toString(), !AppScreens.texts(list).contains("Ravi") && AppScreens.texts(list).contains("Meena"));
    }

    @Test
    public void staffUserAddedAfterAShortPasswordIsRefused() throws Exception {
        Activity users = usersList();
        // The add-user menu starts the add screen for result, and the intent is kept so that the
        // result can later be handed back to the users list.
        shadowOf(users).clickMenuItem(R.id.add_user_menu);
        Intent addIntent = AppScreens.nextStarted();
        Activity add = AppScreens.launch(addIntent);
        ((EditText) add.findViewById(R.id.new_user_name_ti_edt)).setText("Ravi");
        ((EditText) add.findViewById(R.id.mobile_Number_ti_edt)).setText(RAVI);
        ((EditText) add.findViewById(R.id.password_user_ti_edt)).setText("abc");
        add.findViewById(R.id.submit_new_user).performClick();
        AppScreens.settle(500);
        // A three-letter password must be refused with the six-character minimum error and no user
        // created; secret9 then passes.
        assertEquals(add.getString(R.string.enter_password_min_6_ch), ((TextInputLayout) add.findViewById(R.id.password_user_tip)).getError());
        assertNull(user(RAVI));
        ((EditText) add.findViewById(R.id.password_user_ti_edt)).setText("secret9");
        add.findViewById(R.id.submit_new_user).performClick();
        AppScreens.settle(1000);
        assertEquals("Ravi", user(RAVI).getString("name"));
        ShadowDialog.getLatestDialog().findViewById(R.id.view_user_list_btn).performClick();
        // The add screen's result code and intent are delivered by hand to the users list under
        // the original intent, and the list must then show Ravi.
        shadowOf(users).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        AppScreens.settle(1000);
        assertTrue(AppScreens.texts(users).contains("Ravi"));
    }

    @Test
    public void userPermissionsShownAndSwitched() throws Exception {
        String ravi = staff("Ravi", RAVI);
        Activity screen = permissionsOf(usersList(), "Ravi");
        Switch delete = screen.findViewById(R.id.delSwitch), credit = screen.findViewById(R.id.creditSwitch);
        // A new staff user starts with delete-customer off and credit-transaction on, and both
        // taps must reach the server and the local prefs.
        assertFalse(delete.isChecked());
        assertTrue(credit.isChecked());
        delete.performClick();
        AppScreens.settle(800);
        credit.performClick();
        AppScreens.settle(800);
        assertTrue(permissions(ravi).getBoolean("DELETE_CUSTOMER"));
        assertFalse(permissions(ravi).getBoolean("CREDIT_TRANSACTION"));
        assertTrue(ShopSession.prefs().getBoolean("delCustPermi", false));
        assertFalse(ShopSession.prefs().getBoolean("crTransPermi", true));
        // Once the session is stopped, the next credit tap is expected to go unsaved, and the
        // switch must fall back to unchecked.
        ShopSession.stop();
        credit.performClick();
        AppScreens.settle(800);
        assertFalse("a change that the server did not save is undone", credit.isChecked());
    }

    @Test
    public void userAssignedToOneGroupAndRemovedFromAnother() throws Exception {
        String ravi = staff("Ravi", RAVI);
        // Ravi starts in Market through the server. In the dialog, Street's button assigns him and
        // Market's button removes him, so afterwards only Street is connected.
        call("PUT", "/api/shop/user/group/assign-group-to-user", null, new JSONObject().put("group_id", market).put("uid", ravi));
        Activity screen = permissionsOf(usersList(), "Ravi");
        screen.findViewById(R.id.manage_group_linear).performClick();
        AppScreens.settle(1000);
        ListView groups = ShadowDialog.getLatestDialog().findViewById(R.id.group_list_view);
        row(groups, "Street").findViewById(R.id.assign_group_btn_item).performClick();
        AppScreens.settle(800);
        row(groups, "Market").findViewById(R.id.assign_group_btn_item).performClick();
        AppScreens.settle(800);
        JSONArray mine = call("GET", "/api/shop/user/group/get-all-shop-groups-with-user-count?pageNo=1&sizeLimit=10&uid=" + ravi, null, null)
                .getJSONArray("data");
        for (int i = 0; i < mine.length(); i++) {
            JSONObject g = mine.getJSONObject(i);
            assertEquals(g.toString(), g.getString("group_id").equals(street), g.getBoolean("connected"));
        }
        // The uid-filtered list still holds both groups, each with a connected flag, and only
        // Street's flag may be true.
        assertEquals(2, mine.length());
    }

    /** A staff user of one group of two gets only that group's customers in the customer-list report, in auto reminders' list and search, and in the calendar's day list. */
    @Test
    public void staffUserOfOneGroupGetsOnlyItsCustomersInTheReportAutoRemindersAndCalendar() throws Exception {
        String ravi = staff("Ravi", RAVI);
        // Asha goes to Street and Bina to Market, each with a reminder on date 5, and Ravi is then
        // put in Street only.
        for (String[] customer : new String[][]{{street, "Asha", "9812345001"}, {market, "Bina", "9812345002"}}) {
            String uid = addCustomer(customer[1], customer[2]);
            call("PUT", "/api/shop/customer/group/assign-customers-to-group", null, new JSONObject().put("group_id", customer[0])
                    .put("customer_uid", new JSONArray().put(uid)));
            call("POST", "/api/shop/v1/set-multiple-customer-reminder", null, new JSONObject().put("date", "5").put("status", true)
                    .put("customerUid", uid));
        }
        call("PUT", "/api/shop/user/group/assign-group-to-user", null, new JSONObject().put("group_id", street).put("uid", ravi));
        // Storage permissions are granted so the customer-list report can be written and then
        // read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity staffHome = ShopSession.logInAs(RAVI);
        staffHome.findViewById(R.id.navigation_dashboard).performClick();
        staffHome.findViewById(R.id.goto_customer_list).performClick();
        // Opens the customer list's more-options menu and picks download; the report's text must
        // name Asha but not Bina.
        ReportJobsTest.menu(AppScreens.followNext().findViewById(R.id.more_options_img), R.id.down_load_transaction);
        String report = ReportJobsTest.report(ReportJobsTest.viewed());
        assertTrue(report.contains("Asha") && !report.contains("Bina"));

        staffHome.findViewById(R.id.navigation_notifications).performClick();
        staffHome.findViewById(R.id.auto_reminder_linear).performClick();
        Activity reminders = AppScreens.followNext();
        // Row 1 of the reminder category list is tapped. The customer list and a search for "a",
        // which both names contain, must each give only Asha, the search as one adapter entry.
        ReminderJobsTest.tapRow(reminders.findViewById(R.id.customer_category_for_reminder_list_view), 1);
        List<String> listed = AppScreens.texts(reminders.findViewById(R.id.list_view_customer_list));
        assertTrue(listed.toString(), listed.contains("Asha") && !listed.contains("Bina"));
        AutoCompleteTextView search = reminders.findViewById(R.id.search_customer_edt_for_reminder);
        search.requestFocus();
        search.setText("a");
        AppScreens.settle(2500);
        assertEquals(1, search.getAdapter().getCount());

        // the calendar, as the home-screen shortcut opens it: day 5 lists only the staff user's group
        GridView days = AppScreens.launch(new Intent(RuntimeEnvironment.getApplication(), ReminderListActivity.class)
                .putExtra("fromHomeScreen", true)).findViewById(R.id.grid_view_reminder_calender);
        // Cell index 4 is taken as day 5, matching the reminders set with date "5", and its list
        // must hold Asha only.
        days.performItemClick(days.getChildAt(4), 4, 4);
        AppScreens.settle(500);
        List<String> due = AppScreens.texts(((Activity) days.getContext()).findViewById(R.id.list_view_for_reminders));
        assertTrue(due.toString(), due.contains("Asha") && !due.contains("Bina"));
    }

    @Test
    public void staffLoginHidesTheOwnersReminderAndTotalsTiles() throws Exception {
        staff("Ravi", RAVI);
        home.findViewById(R.id.navigation_dashboard).performClick();
        AppScreens.settle(300);
        // The owner sees both tiles first, so the later GONE checks have a visible baseline to
        // compare against.
        assertTrue(home.findViewById(R.id.payment_due_date_card).isShown() && home.findViewById(R.id.goto_debit_credit_details).isShown());
        Activity staffHome = ShopSession.logInAs(RAVI);
        staffHome.findViewById(R.id.navigation_dashboard).performClick();
        AppScreens.settle(300);
        // After logInAs, shop_user_type is USER in the prefs, and the staff home must hide the
        // due-date, totals and auto-reminder tiles while still showing the customer list.
        assertEquals("USER", ShopSession.prefs().getString("shop_user_type", null));
        assertEquals(View.GONE, staffHome.findViewById(R.id.payment_due_date_card).getVisibility());
        assertEquals(View.GONE, staffHome.findViewById(R.id.goto_debit_credit_details).getVisibility());
        assertEquals(View.GONE, staffHome.findViewById(R.id.auto_reminder_linear).getVisibility());
        assertTrue(staffHome.findViewById(R.id.goto_customer_list).isShown());
    }
}
