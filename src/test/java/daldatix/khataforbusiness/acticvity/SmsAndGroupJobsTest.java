/*
 * Robolectric tests of the SMS settings and of customer groups, for the shop Hill Stores on
 * MOBILE. The SMS language and the SMS-off and all-private switches are checked against the server
 * through ServerCalls.call and against ShopSession.prefs. Templates are chosen on EditSmsLangTemp,
 * launched directly, through three chained list screens per round. clickRow taps a visible list
 * row and settles, and onGoldPlan moves the shop to the Gold plan and restarts the app from the
 * splash screen before groups are created.
 */
package daldatix.khataforbusiness.acticvity;

import static daldatix.khataforbusiness.ServerCalls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The SMS settings (language, templates, SMS off and all customers private) and customer groups created. */
@RunWith(RobolectricTestRunner.class)
public class SmsAndGroupJobsTest {
    private static final String MOBILE = "9876522001";
    private Activity home;

    @Before
    public void setUp() throws Exception {
        home = ShopSession.logIn(MOBILE, "Hill Stores");
    }

    @After
    public void tearDown() {
        ShopSession.stop();
    }

    /**
     * Taps the row at position, passing the position as both the item position and the id; only
     * rows already laid out as children can be tapped.
     */
    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        AppScreens.settle(1000);
    }

    @Test
    public void smsLanguageSet() throws Exception {
        AppScreens.openFrom(home, R.id.navigation_notifications, R.id.sms_linear);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 2 of the language list is chosen, and the server must then report language code mr.
        clickRow(dialog.findViewById(R.id.sms_list_view), 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppScreens.settle(1000);
        assertEquals("SMS language updated", ShadowToast.getTextOfLatestToast());
        assertEquals("mr", call("GET", "/api/shop/sms/get-selected-sms-language", null, null).getJSONObject("data").getString("language_code"));
    }

    /** EditSmsLangTemp has no launcher in the app (a push message may name it): language, then type, then template, twice. */
    @Test
    public void smsTemplatesChosenForCreditAndDebit() throws Exception {
        Activity select = AppScreens.launch(new Intent(RuntimeEnvironment.getApplication(), EditSmsLangTemp.class));
        // Two rounds: round 0 picks type row 0 and round 1 picks type row 1. Each round taps
        // editBut, follows to the next screen, and on each of the language, type and template
        // lists taps a row and then proceedBut. For example, round 1 taps language row 0, type row
        // 1 and template row 1.
        for (int type = 0; type < 2; type++) {
            select.findViewById(R.id.editBut).performClick();
            // select is reassigned, so the screen reached at the end of both rounds is the one
            // checked for both templates.
            select = AppScreens.followNext();
            for (int list : new int[]{R.id.lang_list, R.id.type_list, R.id.template_list}) {
                clickRow(select.findViewById(list), list == R.id.type_list ? type : list == R.id.template_list ? 1 : 0);
                select.findViewById(R.id.proceedBut).performClick();
                AppScreens.settle(1000);
            }
            assertEquals("SMS template saved", ShadowToast.getTextOfLatestToast());
        }
        String credit = "Thank you {name}, Rs. {amount} is credited at {shop}. Balance Rs. {balance}.";
        String debit = "Dear {name}, your purchase of Rs. {amount} at {shop} is noted. Balance Rs. {balance}.";
        // Both chosen templates must be visible on the last screen and stored as smsTempTemplateCr
        // and smsTempTemplateDr, with round 0 giving credit and round 1 giving debit.
        assertTrue(AppScreens.texts(select).containsAll(List.of(credit, debit)));
        assertEquals(credit, ShopSession.prefs().getString("smsTempTemplateCr", null));
        assertEquals(debit, ShopSession.prefs().getString("smsTempTemplateDr", null));
    }

    @Test
    public void smsOffAndAllCustomersPrivate() throws Exception {
        Activity privacy = AppScreens.openFrom(home, R.id.navigation_notifications, R.id.privacy_linear);
        // Each switch tap is settled before the next, so the server holds both changes when the
        // configuration is read.
        privacy.findViewById(R.id.global_switch).performClick();
        AppScreens.settle(1000);
        privacy.findViewById(R.id.global_switch_for_all).performClick();
        AppScreens.settle(1000);
        JSONObject settings = call("GET", "/api/shop/v1/shop-Configuration-Setting-Response", null, null).getJSONObject("data");
        assertFalse(settings.getBoolean("globalSms"));
        assertTrue(settings.getBoolean("shopAllCustomerPrivate"));
        // Each pref is read with the opposite of its expected value as the default, so a key that
        // was never written fails the assert.
        assertFalse(ShopSession.prefs().getBoolean("globalSms", true));
        assertTrue(ShopSession.prefs().getBoolean("shopAllCustomerPrivate", false));
    }

    /** Puts the shop on the Gold plan (customer groups) in the stand-in's books, which only test code may do; then the app starts again. */
    private void onGoldPlan() throws Exception {
        ShopSession.onGoldPlan(MOBILE);
        // Restarting from the splash screen gives a fresh home activity, which replaces home for
        // the group test.
        AppScreens.launch(new Intent(RuntimeEnvironment.getApplication(), SplashLogoActivity.class));
        home = AppScreens.followNext();
    }

    @Test
    public void groupsCreated() throws Exception {
        onGoldPlan();
        home.findViewById(R.id.add_group_linear).performClick();
        Activity list = AppScreens.followNext();
        // The empty name must show the empty-name error in the dialog, and Street and Market must
        // not; the dialog is fetched fresh on each pass.
        for (String name : new String[]{"", "Street", "Market"}) {
            list.findViewById(R.id.create_group_relative).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.group_name_dialog_edt)).setText(name);
            dialog.findViewById(R.id.create_group_dialog_btn).performClick();
            AppScreens.settle(1000);
            assertEquals(name.isEmpty(), AppScreens.texts(dialog.getWindow().getDecorView()).contains("Group name cannot be empty"));
        }
        assertTrue(AppScreens.texts(list).containsAll(List.of("Street", "Market")));
        JSONArray groups = call("GET", "/api/shop/customer/group/get-all-shop-groups-with-customer-count?pageNo=1&sizeLimit=10", null, null)
                .getJSONArray("data");
        // Joining the first two group names checks both names and their order, with Street first
        // as it was created.
        assertEquals("Street Market", groups.getJSONObject(0).getString("group_name") + " " + groups.getJSONObject(1).getString("group_name"));
    }
}
