/*
 * Opens the app's screens against a local ledger server seeded with one shop's data, and inflates
 * every app layout, collecting each failure instead of stopping at the first. The @Before signs up
 * two shops through ServerCalls, seeds the second one, and writes its session into the app's
 * preferences. Each test builds Intents with screen() and passes them to open() or show(). Both go
 * through launch(), which records a fault when a screen throws, finishes or shows no text; show()
 * also performs actions and checks the dialog each one leaves. The @After stops the server, then
 * asserts that the shared fault list is empty.
 */
package daldatix.khataforbusiness;

import static daldatix.khataforbusiness.ServerCalls.call;
import static daldatix.khataforbusiness.ServerCalls.signUp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import daldatix.khataforbusiness.acticvity.*;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.server.LedgerServer;
import daldatix.khataforbusiness.youtube.YoutubeDialogActivity;
import daldatix.khataforbusiness.youtube.YoutubePlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Every screen of the manifest opens, as a logged-in shop, with the extras it reads, and every layout
 * inflates with the app's theme; a missing view or one of another type than the code casts to fails here.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static final String MOBILE = "9876500001";
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> faults = new ArrayList<>();
    private LedgerServer server;
    private String authKey, shopId, uid, txnNo, groupId, userId;

    @Before
    public void signUpAShopWithACustomer() throws Exception {
        // The port the server reports goes into khata.server, where ServerCalls.call reads the
        // base URL.
        server = LedgerServer.start(0);
        System.setProperty("khata.server", "http://127.0.0.1:" + server.port());
        // A first shop signs up and adds MOBILE as its customer with one debit, so that the test
        // shop later has a shop it is a customer of.
        authKey = signUp("9876500002", "Mill Traders", "secret1");
        call("PUT", "/api/shop/v1/debit-amount", null, new JSONObject().put("amount", "90").put("transaction_time", " ")
                .put("uid", call("PUT", "/api/shop/v1/add-customer", null, new JSONObject().put("name", "Test Stores")
                        .put("mobileNo", MOBILE)).getJSONObject("data").getString("uid")));
        // signUp replaces the auth key that call() sends, so every call from here on acts as the
        // test shop.
        authKey = signUp(MOBILE, "Test Stores", "secret1");
        // The first shop that lists MOBILE as a customer; its uniqueId feeds the two merchant
        // history screens.
        shopId = call("GET", "/api/shop-user/v1/get-all-related-shops?pageNo=1&sizeLimit=10", null, null)
                .getJSONArray("data").getJSONObject(0).getString("uniqueId");
        // Must run after MOBILE has signed up, because it looks the shop up by that mobile in the
        // server's accounts; groups and staff users below depend on the plan.
        onGoldPlan();
        uid = call("PUT", "/api/shop/v1/add-customer", null, new JSONObject().put("name", "Asha").put("mobileNo", "9812345678"))
                .getJSONObject("data").getString("uid");
        txnNo = call("PUT", "/api/shop/v1/credit-amount", null, new JSONObject().put("amount", "250").put("uid", uid)
                .put("remark", "rice").put("transaction_time", " ")).getJSONObject("data").getString("transactionNo");
        call("POST", "/api/shop/v1/set-multiple-customer-reminder", null, new JSONObject().put("date", "5").put("status", true)
                .put("customerUid", uid));
        call("PUT", "/api/shop/recurring-transaction-scheduler/create", null, new JSONObject().put("cust_unique_ids", new JSONArray().put(uid))
                .put("start_date", "1-1-2030").put("end_date", "1-1-2031").put("recurring_period_count", "1").put("recurring_period", 0)
                .put("remark", "milk").put("transaction_amount", "30").put("transaction_type", 1));
        // The group name goes in the query string and the request has no body; the returned
        // group_id is used both to assign the customer and as a screen extra.
        groupId = call("PUT", "/api/shop/user/group/create-group?group_name=Street", null, null).getJSONObject("data").getString("group_id");
        call("PUT", "/api/shop/customer/group/assign-customers-to-group", null, new JSONObject().put("group_id", groupId)
                .put("customer_uid", new JSONArray().put(uid)));
        call("PUT", "/api/shop-user/v1/create", null, new JSONObject().put("name", "Ravi").put("mobileNo", "9812300000")
                .put("country_code", "IN").put("password", "secret1").put("email", " "));
        // Index 1 is taken as the staff user created just above, and index 0 as the entry that
        // comes before it.
        userId = call("GET", "/api/shop-user/v1/get-all", null, null).getJSONArray("data").getJSONObject(1).getString("unique_id");
        // Writes the session that screens read for a logged-in shop; commit() writes
        // synchronously, so the values are stored before any screen starts.
        app.getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE).edit()
                .putString(SharedPreferencesConstant.AUTHKEY_KEY, authKey).putString("mobileNumber", MOBILE)
                .putString("language", "en").putString(SharedPreferencesConstant.SHOPNAME, "Test Stores")
                .putBoolean(KhataConstants.GROUP_FEATURE_VISIBILITY, true).commit();
        // The language is written again to a second preferences file, which is also named
        // language.
        app.getSharedPreferences("language", Context.MODE_PRIVATE).edit().putString("language", "en").commit();
        // Granting these up front keeps screens that read files, the camera or contacts from
        // stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS);
    }

    @After
    public void stopServerAndReportFaults() {
        // The server is stopped and the property cleared before the assertion, so a failing test
        // still releases both.
        server.stop();
        System.clearProperty("khata.server");
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    @Test
    public void startAndLoginScreensOpen() throws Exception {
        // The cast to Object makes the String[] a single action, {method, argument}; passed alone
        // to Object..., the array would otherwise be spread into two separate actions.
        show(screen(MobileNumberVerifyFirstStep.class, "mobileNumber", MOBILE), (Object) new String[]{"dialogConfirmMobNo", captcha()});
        open(screen(ChangeLanguageActivity.class, "freshPage", true), screen(TakeATour.class, "mobileNumber", MOBILE),
                screen(MobileNumberVerifySecondStep.class, "mobileNumber", MOBILE, "token", "t1"),
                screen(ShopSignUpActivity.class, "mobileNumber", MOBILE, "token", "t1"),
                screen(LoginActivity.class, "mobileNumber", MOBILE), screen(OTPVerifyActivity.class, "mobileNumber", MOBILE),
                screen(FORGOTPasswordChangePassword.class, "mobileNumber", MOBILE, "token", "t1"),
                screen(ChangePasswordActivity.class), screen(SignInWithGmail.class));
        // With no active network set, the next screen opens without a connection; this runs last
        // because the setting stays for the rest of the test.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        open(screen(NoInternetActivity.class));
    }

    @Test
    public void homeCustomerAndTransactionScreensOpen() throws Exception {
        // An ArrayList value, which screen() stores as a string-list extra.
        ArrayList<String> bills = new ArrayList<>(List.of("http://127.0.0.1:" + server.port() + "/none.jpeg"));
        show(screen(HomeActivity.class), R.id.navigation_notifications, R.id.sms_linear, R.id.security_linear, R.id.add_upi_ids_details);
        show(screen(EditCustomerDetailsActivity.class, "UiD", uid, "customerName", "Asha", "customerMobile", "9812345678"),
                "openSelectTypeBottomSheet", "shareBusinessCard");
        show(screen(TransactionListExplainationActivity.class, "txnId", txnNo), "openSelectTypeBottomSheet",
                new String[]{"deleteTrasactionPasswordDialog", txnNo}, "openBillDialog", "openRemarkDialog", R.id.share_khata_business_card);
        show(screen(TransactionsActivityWithThreeLayouts.class), "dialogForTransactionDownload", "dateForReports",
                new String[]{"dialogForPdfOrExcelReport", "01-12-2026", "17-12-2026"}, "selectDateDialog");
        show(screen(CustomerListActivity.class), "alertForSelectingDate");
        show(screen(BillUploadToTransactionActivity.class), R.id.filter_for_bill);
        show(screen(MerchantCustomerHistoryActivity.class, "User_ID", shopId), R.id.txn_history_list_vi);
        show(screen(MerchantCustomerTransactionHistory.class, "User_ID", shopId, "cardColor", "-16711936"), R.id.txn_history_list_vi);
        // An Integer value such as R.string.credit becomes an int extra, while a String value such
        // as "12" stays a string extra.
        open(screen(HomeActivity.class, "dialogTitle", "Offer", "dialogDescription", "Reminders are free this month"),
                screen(SearchForQueryActivity.class, "searchQuery", "Asha"), screen(AddCustomerActivity.class),
                screen(SharedWithMe.class),
                screen(TotalDebitAndCreditActivity.class),
                screen(TodaysCreditAndDebitDetailsActivity.class, "statValue", R.string.credit, "typeValue", 1),
                screen(RecurringListActivity.class), screen(RecurringActivity.class, "cust_unique_id", uid),
                screen(SimpleCalculatorActivity.class, "amountToBeCalculated", "12"), screen(ImageViewActivity.class, "billUrls", bills),
                screen(ImageCropActivity.class, "imageUriCrop", image()));
        show(screen(CustomerDetailsActivity.class, "UiD", uid), R.id.serial_no_img, R.id.download_transaction_menu_img,
                "openSelectTypeBottomSheet", new String[]{"showConfirmPasswordFragment", uid},
                new String[]{"sendReminderViaWhatsappBottomSheet", "Asha", "01-01-2026", ""}, "dateDialogForReports",
                new String[]{"dialogForPdfOrExcelReport", "01-12-2026", "17-12-2026"}, new String[]{"alertDialogReminder", uid},
                new String[]{"showMoneyDialog", "250", txnNo, uid}, new String[]{"showHintSkinForReminder", uid},
                "optionsToSendReminderDialog", new String[]{"addLabelDialog", uid}, R.id.transaction_fragment_expand,
                "reportDownloadAndDeleteCustomerProcess"); // deletes the customer: last
    }

    @Test
    public void shopReminderSmsGroupAndUserScreensOpen() throws Exception {
        show(screen(EditShopNameActivity.class), "openSelectTypeBottomSheet", "openVisitingCardBottomSheet");
        show(screen(GroupDetailsActivity.class, "groupId", groupId, "groupName", "Street", "groupCustomerCount", "1"), "showSelectCustomerFragment");
        // The same method name is called twice: show() matches on parameter count, so the bare
        // name calls the overload with no arguments and the array calls the one-argument overload
        // with true.
        show(screen(AutoReminderActivity.class), "dialogForAutoReminder", new Object[]{"dialogForAutoReminder", true}, "dialogForResetReminder");
        // Each list id clicks that list's first row, and each following proceedBut click moves on
        // to the next list.
        show(screen(SmsLangTemplSelectActivity.class), R.id.lang_list, R.id.proceedBut, R.id.type_list, R.id.proceedBut,
                R.id.template_list, R.id.proceedBut);
        // Object[] is used rather than String[] because the last argument is the Integer 0.
        show(screen(GroupsListActivity.class), "dialogForCreatingGroup", new Object[]{"deleteGroupDialog", "Street", groupId, 0});
        show(screen(AddMultipleUserActivity.class), "dialogForMultiUser");
        show(screen(UserPermissionsActivity.class, "unique_id", userId, "userName", "Ravi", "userMobileNumber", "9812300000", "isEditable", true),
                "openDialogForAssigningGroupToUser");
        open(screen(ReminderListActivity.class), screen(EditSmsLangTemp.class),
                screen(PrivacyActivity.class), screen(UsersListActivity.class));
    }

    @Test
    public void planReportShareSettingsAndHelpScreensOpen() throws Exception {
        show(screen(SettingsActivity.class), "openPasswordSetBottomSheet");
        show(screen(ContactUsActivity.class), "openCallBackBottomSheet", "dataLostIssueDetailsDialog");
        show(screen(FeedbackActivity.class), "showPlayStoreDialog");
        open(screen(MemberShipList.class), screen(ShowPricingDetailsActivity.class, "uid", "2", "validityPeriod", 1, "packageName", "Gold"),
                screen(PaymentPortalListActivity.class, "period", "1", "mid", "2", "totalPriceS", "100"),
                screen(WebViewActivity.class, "int_url", "http://127.0.0.1:" + server.port() + "/pay", "order_id", "o1"),
                screen(OrderDetailsAfterPaymentBeingDoneActivity.class, "orderId", "o1", "plan", "Gold", "finalPrice", "100"),
                screen(CurrentPlanDetailsActivity.class), screen(PaymentHistoryActivity.class), screen(PurchaseSMSActivity.class, "smsPrice", "0.15"),
                screen(DownloadPdfActivity.class), screen(PdfViewerActivity.class, "pdfUrl", "http://127.0.0.1/r.pdf"),
                screen(ShareKbActivity.class), screen(PromotionKhataHome.class), screen(TryKhataWebActivity.class),
                screen(CustomizeButtonsActivity.class), screen(ChangeLanguageActivity.class),
                screen(TermsAndConditionActivity.class), screen(FaqSActivity.class),
                screen(NewFeaturesActivity.class), screen(YoutubePlayerActivity.class, "videoId", "v1"),
                screen(YoutubeDialogActivity.class, "videoId", "v1"));
    }

    @Test
    public void everyLayoutInflatesWithTheAppTheme() throws Exception {
        // The themed context lets layouts resolve the app theme's attributes; a plain application
        // context may fail to inflate them.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme));
        // R.layout also holds fields for layouts from libraries; the file check below keeps only
        // those whose XML is in this module's res/layout, looked up relative to the working
        // directory.
        for (Field layout : R.layout.class.getFields()) {
            try {
                if (new File("../src/main/res/layout/" + layout.getName() + ".xml").exists()) {
                    // Attaching to a new FrameLayout makes the root's layout parameters get parsed
                    // as well; an InflateException is a RuntimeException, so it lands in the catch
                    // below.
                    inflater.inflate(layout.getInt(null), new FrameLayout(app), true);
                }
            } catch (RuntimeException e) {
                fault("layout " + layout.getName(), e);
            }
        }
    }

    /**
     * Extras come as key, value pairs, so the count must be even, with each key a String. Boolean,
     * Integer and ArrayList values get typed extras, and anything else is cast to String. For
     * example, ("isEditable", true) becomes a boolean extra and ("validityPeriod", 1) an int
     * extra.
     */
    private Intent screen(Class<? extends Activity> type, Object... extras) {
        Intent intent = new Intent(app, type);
        for (int i = 0; i < extras.length; i += 2) {
            String key = (String) extras[i];
            Object value = extras[i + 1];
            if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof ArrayList) {
                intent.putStringArrayListExtra(key, (ArrayList<String>) value);
            } else {
                intent.putExtra(key, (String) value);
            }
        }
        return intent;
    }

    /** Opens each screen; a screen that throws, finishes or shows no text is a fault. */
    private void open(Intent... intents) {
        for (Intent intent : intents) {
            // launch() records its own faults and returns null on failure, so the loop always goes
            // on to the next screen.
            launch(intent);
        }
    }

    /**
     * Opens the screen, then shows its sheets, dialogs and fragments one by one: a view id is clicked (a list's first
     * row, or a menu item), a name (or {name, args...}) is the screen's own method that shows one; each must show text.
     */
    private void show(Intent intent, Object... actions) {
        // If the launch failed, screen is null and the loop runs no actions.
        Activity screen = launch(intent);
        for (int i = 0; screen != null && i < actions.length; i++) {
            Object action = actions[i];
            // A bare action becomes a one-element call, so call[0] is always the name or id used
            // in fault messages.
            Object[] call = action instanceof Object[] ? (Object[]) action : new Object[]{action};
            try {
                View view = action instanceof Integer ? screen.findViewById((Integer) action) : null;
                if (view instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view;
                    // The first row is clicked through a view the adapter creates for position 0,
                    // so the list does not have to be laid out first.
                    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
                } else if (view != null) {
                    view.performClick();
                } else if (action instanceof Integer) {
                    // An id with no matching view is treated as an options menu item.
                    shadowOf(screen).clickMenuItem((Integer) action);
                } else {
                    // Only methods declared on the screen's own class are searched, matched by
                    // name and argument count alone. If there is none, get() throws and the action
                    // is recorded as a fault.
                    Method method = Arrays.stream(screen.getClass().getDeclaredMethods())
                            .filter(m -> m.getName().equals(call[0]) && m.getParameterCount() == call.length - 1).findFirst().get();
                    method.setAccessible(true);
                    // Arguments pass as objects; boxed Integer and Boolean values are unboxed for
                    // primitive parameters by reflection.
                    method.invoke(screen, Arrays.copyOfRange(call, 1, call.length));
                }
                AppScreens.settle(500);
                // Only a dialog that is still showing is checked, so one dismissed after an
                // earlier action is not counted again.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    if (AppScreens.texts(dialog.getWindow().getDecorView()).isEmpty()) {
                        faults.add(name(intent) + " " + call[0] + ": its dialog shows no text");
                    }
                    dialog.dismiss();
                    // The dialog is dismissed and the looper settled so the next action starts
                    // from the screen alone.
                    AppScreens.settle(100);
                }
            } catch (Throwable e) {
                // Throwable also catches assertion errors and the failed lookup above, so every
                // action runs whatever happened to the previous one.
                fault(name(intent) + " " + call[0], e);
            }
        }
    }

    private Activity launch(Intent intent) {
        try {
            Activity screen = AppScreens.launch(intent);
            // && binds before ||, so a finishing screen is always a fault; a screen without text
            // is a fault unless the first child of its content is a WebView, whose page has no
            // TextView text.
            if (screen.isFinishing() || AppScreens.texts(screen).isEmpty()
                    && !(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0) instanceof WebView)) {
                faults.add(name(intent) + (screen.isFinishing() ? " finished" : " shows no text"));
            }
            return screen;
        } catch (Throwable e) {
            fault(name(intent), e);
            return null;
        }
    }

    private static String name(Intent intent) {
        return intent.getComponent().getShortClassName();
    }

    /**
     * fault() unwraps InvocationTargetException so that the message names the screen's own
     * exception rather than the reflective wrapper.
     */
    private void fault(String what, Throwable e) {
        if (e instanceof InvocationTargetException) {
            e = e.getCause();
        }
        StringBuilder where = new StringBuilder(what + ": " + e);
        // Each cause is appended as " <- cause", from outermost to innermost.
        for (Throwable c = e.getCause(); c != null; c = c.getCause()) {
            where.append(" <- ").append(c);
        }
        // Only the first four stack frames are kept; Arrays.copyOf pads a shorter trace with null
        // entries.
        faults.add(where + " at " + Arrays.toString(Arrays.copyOf(e.getStackTrace(), 4)));
    }

    private String image() throws Exception {
        File file = new File(app.getCacheDir(), "crop.png");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "file://" + file.getAbsolutePath();
    }

    private static String captcha() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A blank 60 by 20 PNG serves as the captcha image argument for dialogConfirmMobNo;
        // Base64.DEFAULT wraps the output with line breaks.
        return Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
    }

    /** Puts the shop on the Gold plan (customer groups, staff users) in the server's books: its gateway takes no payment. */
    private void onGoldPlan() throws Exception {
        // Reads server.accounts.byMobile, then the entry for MOBILE, then its shop field. If
        // MOBILE has not signed up, the map returns null and field() throws.
        Object shop = field(((Map<?, ?>) field(field(server, "accounts"), "byMobile")).get(MOBILE), "shop");
        try (InputStream plans = LedgerServer.class.getResourceAsStream("/data/memberships.json")) {
            Method assign = Class.forName(LedgerServer.class.getPackage().getName() + ".Membership")
                    .getDeclaredMethod("assign", shop.getClass(), JSONObject.class);
            assign.setAccessible(true);
            // Membership.assign is static, hence the null receiver; element 2 of the bundled
            // memberships.json is the plan that is assigned.
            assign.invoke(null, shop, new JSONArray(new String(plans.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject(2));
        }
    }

    private static Object field(Object of, String name) throws Exception {
        // getDeclaredField looks only at the object's runtime class, so a field declared in a
        // superclass is not found.
        Field field = of.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }
}
