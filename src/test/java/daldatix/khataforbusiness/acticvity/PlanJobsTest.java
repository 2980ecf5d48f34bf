/*
 * Drives the membership and SMS-purchase screens under Robolectric for a logged-in shop, and
 * checks what they show against what the server returns through `call`. Each test starts from the
 * Home activity that `logIn` stores in `home`, and ends with `ShopSession.stop()`, so no session
 * carries over between tests. Screens are opened with `AppScreens.openFrom` from a
 * bottom-navigation tab. Each tap that waits on the server is followed by `AppScreens.settle` so
 * the answer arrives before the next assertion. `smsCredits` reads the credit total from the
 * server, so a test can compare it before and after a payment.
 */
package daldatix.khataforbusiness.acticvity;

import static daldatix.khataforbusiness.ServerCalls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Plans and payments: plans and the free plan, a gateway payment that ends unpaid, its receipt, history, SMS credits. */
@RunWith(RobolectricTestRunner.class)
public class PlanJobsTest {
    /**
     * Login mobile number; the sender-id test also expects it in the printed request, so both uses
     * change together.
     */
    private static final String MOBILE = "9876533333";
    private Activity home;

    /**
     * Runs before every test, so each test gets a fresh login and its own Home activity in `home`.
     */
    @Before
    public void logIn() throws Exception {
        home = ShopSession.logIn(MOBILE, "Plan Stores");
    }

    /**
     * Runs after every test, pass or fail, so the next login starts from a stopped session.
     */
    @After
    public void stop() {
        ShopSession.stop();
    }

    /**
     * Reads the membership from the server and returns `creditTotal` of the first feature whose
     * `featureType` is 1; if no feature has that type, it fails the test with the whole feature
     * list as the message.
     */
    private static int smsCredits() throws Exception {
        JSONArray features = call("GET", "/api/shop/v1/get-shop-membership", null, null).getJSONObject("data").getJSONArray("features");
        for (int i = 0; i < features.length(); i++) {
            if (features.getJSONObject(i).getInt("featureType") == 1) {
                return features.getJSONObject(i).getJSONObject("credits").getInt("creditTotal");
            }
        }
        throw new AssertionError(features.toString());
    }

    /** The SMS purchase screen with the count typed and priced. */
    private Activity pricedSms(String count) throws Exception {
        // The 1500 ms settle lets the price request answer before callers read the priced fields
        // or tap buy.
        Activity buy = AppScreens.openFrom(home, R.id.navigation_notifications, R.id.buy_sms_btn_profile);
        ((EditText) buy.findViewById(R.id.sms_count_purchase_ti_edit)).setText(count);
        buy.findViewById(R.id.button_check_price).performClick();
        AppScreens.settle(1500);
        return buy;
    }

    @Test
    public void plansListedAndTheFreePlanActivatedOnAShopWithoutAPlan() throws Exception {
        // Clears `planId` by reflection on the shop object the session keeps, so the plans screen
        // sees a shop with no plan and offers Free with Activate.
        Object shop = ShopSession.shopOf(MOBILE);
        Field plan = shop.getClass().getDeclaredField("planId");
        plan.setAccessible(true);
        plan.set(shop, null);
        Activity plans = AppScreens.openFrom(home, R.id.navigation_notifications, R.id.membership_linear);
        List<String> shown = AppScreens.texts(plans);
        assertTrue(shown.toString(), shown.containsAll(List.of("Free", "Activate", "Silver", "499 INR", "Buy now", plans.getString(R.string.lifetime))));
        ListView list = plans.findViewById(R.id.membership_expandable_list);
        // The first row is taken to be the Free plan; its button raises a confirmation dialog,
        // which is then accepted with the positive button.
        list.getChildAt(0).findViewById(R.id.buy_btn).performClick();
        AppScreens.settle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppScreens.settle(1000);
        // The server itself must now report Free, not only the toast, and the plans screen must
        // finish after activation.
        assertEquals("Free", call("GET", "/api/shop/v1/get-shop-membership", null, null).getJSONObject("data").getString("name"));
        assertEquals("Free plan activated", ShadowToast.getTextOfLatestToast());
        assertTrue(plans.isFinishing());
    }

    @Test
    public void gatewayPaymentEndsUnpaidGrantsNoCreditsAndShowsAFailedReceipt() throws Exception {
        // Credit total before the purchase; the last assertion requires it unchanged, because an
        // unpaid order must grant nothing.
        int credits = smsCredits();
        Activity buy = pricedSms("400");
        buy.findViewById(R.id.purchase_sms_btn).performClick();
        // Buying moves to the payment-portals screen; `followNext` opens the activity that the
        // last tap started.
        Activity portals = AppScreens.followNext();
        ListView gateways = portals.findViewById(R.id.list_payment_portals);
        gateways.performItemClick(gateways.getChildAt(0), 0, 0);
        AppScreens.settle(1500);
        Activity gateway = AppScreens.followNext();
        WebView page = gateway.findViewById(R.id.webview);
        // The gateway page is fetched over HTTP from the URL the WebView was told to load, and its
        // first href is taken as the way back into the app.
        String url = shadowOf(page).getLastLoadedUrl();
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, link.find());
        // Resolves the href against the page URL, so a relative link works, and hands it to the
        // app's WebViewClient as if the page had navigated there; that navigation leads to the
        // receipt.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, new URL(new URL(url), link.group(1)).toString());
        AppScreens.settle(1500);
        Activity receipt = AppScreens.followNext();
        List<String> shown = AppScreens.texts(receipt);
        // For 400 credits the receipt shows Failed and a final price of 60, and an unpaid receipt
        // hides the invoice download.
        assertTrue(shown.toString(), shown.containsAll(List.of("Failed", "Final price", "60", "SMS credits")));
        assertEquals(View.GONE, receipt.findViewById(R.id.downloadInvoice).getVisibility());
        assertEquals(credits, smsCredits());
    }

    @Test
    public void paymentHistoryListsTheShopsUnpaidOrders() throws Exception {
        // Creates two orders directly on the server and never pays them: 400 credits of feature
        // type 1, and plan `mid` 3 for period 2 at 1998. Both stay unpaid.
        String sms = call("POST", "/api/shop/v1/payment/order", null, new JSONObject().put("forFeature", true).put("featureCredits", "400")
                .put("featureType", 1)).getJSONObject("data").getString("order_id");
        String gold = call("POST", "/api/shop/v1/payment/order", null, new JSONObject().put("forFeature", false).put("mid", "3")
                .put("periodType", 1).put("period", "2").put("pricing", "1998")).getJSONObject("data").getString("order_id");
        List<String> shown = AppScreens.texts(AppScreens.openFrom(home, R.id.navigation_notifications, R.id.pay_history_linear));
        // The history must list both order ids, their amounts and the UNPAID status.
        assertTrue(shown.toString(), shown.containsAll(List.of(sms, "60", "SMS credits", gold, "1998", "Gold", "UNPAID")));
    }

    @Test
    public void smsCreditsPricedAfterAnEmptyCountIsRefusedAndASenderIdRequested() throws Exception {
        // Pricing an empty count must show the `enter_more_than_snack_bar` message instead of a
        // price.
        Activity buy = pricedSms("");
        assertTrue(AppScreens.texts(buy).contains(buy.getString(R.string.enter_more_than_snack_bar)));
        ((EditText) buy.findViewById(R.id.sms_count_purchase_ti_edit)).setText("400");
        buy.findViewById(R.id.button_check_price).performClick();
        AppScreens.settle(1500);
        // With 400 typed, the shown amount is 60.00, the same 60 that the payment test's receipt
        // shows.
        assertEquals("60.00", ((TextView) buy.findViewById(R.id.sms_amount_count_tv)).getText().toString());
        buy.findViewById(R.id.sender_id_tv).performClick();
        // The sender-id request shows only on standard output, so System.out is swapped for a
        // buffer while the dialog is confirmed. The finally block restores it even if the click
        // throws.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppScreens.settle(1000);
        } finally {
            System.setOut(console);
        }
        // The printed request must name both the login mobile and the shop name given at login.
        assertTrue(printed.toString(), printed.toString().contains("Sender Id Request from : " + MOBILE)
                && printed.toString().contains("for shop : Plan Stores"));
        assertEquals(buy.getString(R.string.call_back_confirmation), ShadowToast.getTextOfLatestToast());
    }
}
