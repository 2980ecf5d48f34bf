/*
 * Drives the help screens of a logged-in shop under Robolectric and checks what they show, which
 * screens they start, and which support messages reach the server. logIn tees System.out into a
 * buffer before logging in, so every printed byte is kept for assertQueryReceived and still
 * reaches the real console. tearDown restores the original stream and stops the session. Most
 * tests open a screen from the home drawer with fromDrawer, click through it, let queued work run
 * with AppScreens.settle, then search the captured output for the exact query text.
 */
package daldatix.khataforbusiness.acticvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import daldatix.khataforbusiness.AppScreens;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.ShopSession;
import daldatix.khataforbusiness.response.NewFeatureResponse;
import daldatix.khataforbusiness.youtube.YoutubeDialogActivity;
import daldatix.khataforbusiness.youtube.YoutubePlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** The help jobs (N): FAQ, contact us, support queries, feedback, videos, what's new, OTP help, the offline screen. */
@RunWith(RobolectricTestRunner.class)
public class HelpJobsTest {
    private static final String MOBILE = "9876544001";
    /**
     * The stream in place before the test. tearDown puts it back, and the tee writes to it so
     * output stays visible.
     */
    private final PrintStream console = System.out;
    /** What the server stand-in prints: the support queries that it "receives". */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private Activity home;

    @Before
    public void logIn() throws Exception {
        // Each byte is copied to both the buffer and the console; autoflush true pushes each
        // println through at once.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                printed.write(b);
                console.write(b);
            }
        }, true));
        // Runs after System.setOut, so anything printed during login is captured too.
        home = ShopSession.logIn(MOBILE, "Help Stores");
    }

    @After
    public void tearDown() {
        System.setOut(console);
        ShopSession.stop();
    }

    /**
     * Clicks a drawer item on the home screen and returns the activity that the click started, as
     * AppScreens.followNext resolves it.
     */
    private Activity fromDrawer(int item) throws Exception {
        home.findViewById(item).performClick();
        return AppScreens.followNext();
    }

    /**
     * Clicks the positive button of the latest dialog, which must be a platform AlertDialog, then
     * settles so that work queued by the click runs before the caller checks the output.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppScreens.settle(1500);
    }

    /**
     * Matches anywhere in everything printed since logIn, so a query printed earlier in the same
     * test also counts; the whole output is the failure message.
     */
    private void assertQueryReceived(String query) {
        String queries = printed.toString();
        assertTrue(queries, queries.contains("Support query: " + query));
    }

    @Test
    public void faqListsTheConfigQuestionsAndItsButtonOpensTheNamedScreen() throws Exception {
        Activity faq = fromDrawer(R.id.faq_menu_item);
        List<String> shown = AppScreens.texts(faq);
        assertTrue(shown.toString(), shown.contains("1. How do I add a customer?") && shown.contains("2. How do I record a credit or a debit?"));
        RecyclerView questions = faq.findViewById(R.id.faq_recycler);
        // The first question's first button is expected to start the customer list screen.
        questions.getChildAt(0).findViewById(R.id.faq_first_btn).performClick();
        assertEquals(CustomerListActivity.class.getName(), AppScreens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void contactUsShowsTheServersContactsToCallAndMail() throws Exception {
        Activity contact = fromDrawer(R.id.contact_us_menu_item);
        List<String> shown = AppScreens.texts(contact);
        // The numbers and mail address shown are the contacts that the server hands back.
        assertTrue(shown.toString(), shown.contains("9800000001") && shown.contains("02000000001") && shown.contains("support@shopledger.example"));
        contact.findViewById(R.id.call_us_layout).performClick();
        // Calling uses the second number shown, as a tel: URI.
        assertEquals("tel:02000000001", AppScreens.nextStarted().getDataString());
        contact.findViewById(R.id.email_us_layout).performClick();
        // The mail click starts a chooser; the real mail intent is wrapped in its EXTRA_INTENT.
        // The address is the scheme-specific part of that intent's data URI.
        Intent mail = AppScreens.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@shopledger.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Query From 'Help Stores : " + MOBILE + "'", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void callbackPaymentAndDataLostQueriesReachTheServer() throws Exception {
        Activity contact = fromDrawer(R.id.contact_us_menu_item);
        contact.findViewById(R.id.requestCallback).performClick();
        AppScreens.settle(300);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.callback_edit_text)).setText("98111");
        sheet.findViewById(R.id.call_me_bs_btn).performClick();
        assertTrue(((TextInputLayout) sheet.findViewById(R.id.callback_number_tip)).getError() != null);
        ((EditText) sheet.findViewById(R.id.callback_edit_text)).setText("9811122233");
        sheet.findViewById(R.id.call_me_bs_btn).performClick();
        AppScreens.settle(1500);
        assertQueryReceived("Callback Request from : " + MOBILE + " and he/she is requesting a callback on number: 9811122233");

        contact.findViewById(R.id.external_payment).performClick();
        confirm();
        assertQueryReceived("Payment query from Mobile Number: " + MOBILE + " shop name is Help Stores");

        contact.findViewById(R.id.data_lost).performClick();
        // The data-lost screen shows a login count of 1, from the single login done in logIn.
        assertTrue(AppScreens.texts(contact).contains(MOBILE + " has logged in 1 times."));
        // The data-lost flow asks twice, so two confirmations are needed before its query is sent.
        confirm();
        confirm();
        assertQueryReceived("Data lost query from Mobile Number: " + MOBILE + "\nShop name : Help Stores\nLogin details: \n" + MOBILE);
    }

    @Test
    public void feedbackWithTopRatingReachesTheServerThenOffersTheStore() throws Exception {
        fromDrawer(R.id.contact_us_menu_item).findViewById(R.id.giveFeedback).performClick();
        Activity feedback = AppScreens.followNext();
        ((RatingBar) feedback.findViewById(R.id.ratingBar_feedback)).setRating(5);
        ((EditText) feedback.findViewById(R.id.feedBackTxt)).setText("Easy ledger");
        feedback.findViewById(R.id.submitFbk).performClick();
        AppScreens.settle(1500);
        assertQueryReceived("Feedback from Mobile Number " + MOBILE + " is 'Easy ledger'and Rating is 5.0");
        // The store link opens the market details page for the app's own package.
        ShadowDialog.getLatestDialog().findViewById(R.id.Rate_us_onPlay).performClick();
        assertEquals("market://details?id=daldatix.khataforbusiness", AppScreens.nextStarted().getDataString());
    }

    @Test
    public void videoTutorialsPlayTheirVideos() throws Exception {
        YoutubePlayerActivity drawerVideo = (YoutubePlayerActivity) fromDrawer(R.id.video_tutorial_Linear);
        // videoIds holds the list of videos the player was given; the drawer entry passes exactly
        // one.
        assertEquals(List.of("weVPX2-MCT0"), drawerVideo.videoIds);
        home.findViewById(R.id.navigation_notifications).performClick();
        AppScreens.settle(500);
        // The profile tab's video icon opens YoutubeDialogActivity, a subclass of the player, with
        // its own single video.
        home.findViewById(R.id.profile_video_option_img).performClick();
        YoutubePlayerActivity profileVideo = (YoutubePlayerActivity) AppScreens.followNext();
        assertEquals(YoutubeDialogActivity.class, profileVideo.getClass());
        assertEquals(List.of("gwDzQkPz8DM"), profileVideo.videoIds);
    }

    @Test
    public void whatsNewListsTheNewFeatures() throws Exception {
        ListView features = fromDrawer(R.id.whats_new_menu_item).findViewById(R.id.new_feature_list_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < features.getAdapter().getCount(); i++) {
            titles.add(((NewFeatureResponse) features.getAdapter().getItem(i)).getFeatureTitle());
        }
        // Reads titles from the adapter's NewFeatureResponse items: nine in all, with the first
        // two in this order.
        assertEquals(9, titles.size());
        assertEquals(List.of("Calculator", "Reminder for Selected Customers"), titles.subList(0, 2));
        // Also checks that a title is drawn on screen, not only held by the adapter.
        assertTrue(AppScreens.texts(features).contains("Calculator"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void otpHelpQueryReachesTheServer() throws Exception {
        Activity login = AppScreens.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.user_name)).setText(MOBILE);
        login.findViewById(R.id.forgot_password).performClick();
        AppScreens.followNext().findViewById(R.id.reportanissue_otp).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppScreens.settle(1500);
        assertQueryReceived("OTP query at 'Forgot Password' from mobile number: " + MOBILE);
    }

    /** Puts every network in the state; each is named by its type, as on a device. */
    private static void networks(NetworkInfo.State state) {
        for (NetworkInfo network : RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            // NetworkInfo has no public setter for its type name, so the field is set by
            // reflection: Wi-Fi becomes WIFI, every other type becomes MOBILE.
            ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(network).setConnectionStatus(state);
        }
    }

    @Test
    public void offlineScreenStaysUntilTheNetworkIsBack() throws Exception {
        networks(NetworkInfo.State.DISCONNECTED);
        Activity offline = AppScreens.launch(new Intent(RuntimeEnvironment.getApplication(), NoInternetActivity.class));
        // While all networks are down, the retry button keeps the screen open and shows the
        // no-internet toast; once they are connected, the same click finishes it.
        offline.findViewById(R.id.try_agin_btn).performClick();
        assertFalse(offline.isFinishing());
        assertEquals(offline.getString(R.string.no_internet_text), ShadowToast.getTextOfLatestToast());
        networks(NetworkInfo.State.CONNECTED);
        offline.findViewById(R.id.try_agin_btn).performClick();
        assertTrue(offline.isFinishing());
    }
}
