/*
 * Drives the app from its launcher activity through the first-start language choice and tour, and
 * through signing up a new mobile number with captcha and OTP, checking screens, toasts and shared
 * preferences along the way. Each test gets its own LedgerServer on a free port, and the app reads
 * its address from the khata.server system property, so startServer runs before any screen is
 * launched and stopServer clears both afterwards. The static helpers prefs, launcher and
 * numberSubmitted are package-private, so other tests in this package can call them. The captcha
 * and OTP codes are read back from the server through ServerCalls.sms and typed in, never
 * hard-coded.
 */
package daldatix.khataforbusiness.acticvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.goodiebag.pinview.Pinview;
import com.google.android.material.textfield.TextInputLayout;

import daldatix.khataforbusiness.AppScreens;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.ServerCalls;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.server.LedgerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** First start (language, tour) and the sign-up of a new number, from the launcher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSignUpTest {
    /**
     * Ten-digit number used on the sign-up path, unlike the five-digit number that the refusal
     * test submits first.
     */
    private static final String MOBILE = "9876500001";
    private LedgerServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port; port() reports the one it got, and that port
        // goes into the URL the app is given.
        server = LedgerServer.start(0);
        System.setProperty("khata.server", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so the property does not outlive this test's server.
        System.clearProperty("khata.server");
    }

    /**
     * The same preferences file the app uses; tests seed the language here and read back
     * mobileNumber and memIsMemberShip.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
    }

    /**
     * Starts the splash screen with a MAIN/LAUNCHER intent, as the home screen would; which screen
     * it opens next depends on what the preferences already hold.
     */
    static Activity launcher() throws Exception {
        return AppScreens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashLogoActivity.class));
    }

    /** A later start (language chosen): launcher, mobile verification, the number typed (the Play services hint picker
     *  does not run here) and submitted. */
    static Activity numberSubmitted(String mobile) throws Exception {
        // A saved language makes this a later start, so the splash leads to
        // MobileNumberVerifyFirstStep instead of the language list that the first-start test sees.
        prefs().edit().putString("language", "en").apply();
        launcher();
        Activity first = AppScreens.followNext();
        assertTrue(first instanceof MobileNumberVerifyFirstStep);
        // Tapping the number field asks for the credentials hint picker; only the request is
        // checked, and the number is then typed by hand.
        first.findViewById(R.id.enter_mobile_tv).performClick();
        AppScreens.settle(500);
        assertEquals("com.google.android.gms.auth.api.credentials.PICKER", AppScreens.nextStarted().getAction());
        ((EditText) first.findViewById(R.id.mobile_edit)).setText(mobile);
        first.findViewById(R.id.submit_tv).performClick();
        AppScreens.settle(1500);
        // Returns the first verification screen so callers can read its field error or go on to
        // the captcha dialog.
        return first;
    }

    private static String sms(String kind) {
        // Asks the server for the latest code of the given kind sent to MOBILE; the tests use it
        // as the captcha text or the OTP to type.
        return ServerCalls.sms(MOBILE, kind + " ");
    }

    private static void confirmCaptcha(String text) {
        // Fills the latest dialog's captcha field and confirms it; callers pass an empty or wrong
        // text to test the refusals.
        Dialog captcha = ShadowDialog.getLatestDialog();
        ((EditText) captcha.findViewById(R.id.captcha_code_value)).setText(text);
        captcha.findViewById(R.id.id_confirm_mobile_numers).performClick();
        AppScreens.settle(1500);
    }

    private static void enterOtp(Activity otpScreen, String otp) {
        ((Pinview) otpScreen.findViewById(R.id.pinview_ed)).setValue(otp);
        otpScreen.findViewById(R.id.btnEnter).performClick();
        AppScreens.settle(1500);
    }

    @Test
    public void firstStartChoosesLanguageTakesTheTourAndReachesMobileVerification() throws Exception {
        launcher();
        Intent languageIntent = AppScreens.nextStarted();
        // With no language saved, the splash opens the language screen with freshPage set to true.
        assertTrue(languageIntent.getBooleanExtra("freshPage", false));
        Activity language = AppScreens.launch(languageIntent);
        ListView list = language.findViewById(R.id.langauge_list);
        // Clicking row 5, the sixth language, saves te at once, before the confirm button is
        // pressed.
        list.performItemClick(list.getChildAt(5), 5, 5);
        assertEquals("te", prefs().getString("language", null));
        language = AppScreens.followNext();
        language.findViewById(R.id.confirm_language_list_btn).performClick();
        Activity tour = AppScreens.followNext();
        assertTrue(tour instanceof TakeATour);
        // The tour already shows text in the chosen language.
        assertTrue(AppScreens.texts(tour).contains("ప్రారంభించండి"));
        tour.findViewById(R.id.getstartedd).performClick();
        assertEquals(MobileNumberVerifyFirstStep.class.getName(), AppScreens.nextStarted().getComponent().getClassName());

        // the choice applies when the app (re)applies its configuration, as at its next start
        Application app = RuntimeEnvironment.getApplication();
        // Re-applying the current configuration is what turns the saved te into the application's
        // locale.
        app.onConfigurationChanged(app.getResources().getConfiguration());
        assertEquals("te", app.getResources().getConfiguration().locale.getLanguage());
    }

    /** A later start on a phone with the caller-ID app shows the tour, and no verification screen covers it. */
    @Test
    public void laterStartWithTheCallerIdAppShowsTheTour() throws Exception {
        // An installed package with this name changes the later start: the next activity started
        // is the tour, not a verification screen.
        PackageInfo trueCaller = new PackageInfo();
        trueCaller.packageName = "com.truecaller";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(trueCaller);
        prefs().edit().putString("language", "en").apply();
        launcher();
        Intent onTop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TakeATour.class.getName(), onTop.getComponent().getClassName());
    }

    @Test
    public void newNumberPassesCaptchaAndOtpSignsUpAndReachesHome() throws Exception {
        numberSubmitted(MOBILE);
        confirmCaptcha(sms("captcha"));
        Activity otpScreen = AppScreens.followNext();
        assertTrue(otpScreen instanceof MobileNumberVerifySecondStep);
        enterOtp(otpScreen, sms("OTP"));
        Activity signUp = AppScreens.followNext();
        // The sign-up screen shows the number that was just verified.
        assertTrue(AppScreens.texts(signUp).contains(MOBILE));
        ((EditText) signUp.findViewById(R.id.shop_name_edt)).setText("Gupta Stores");
        ((EditText) signUp.findViewById(R.id.shop_password_edt)).setText("secret12");
        ((EditText) signUp.findViewById(R.id.reEnterPassword)).setText("secret12");
        signUp.findViewById(R.id.submit_button).performClick();
        AppScreens.settle(1500);

        assertEquals("Your account has been created", ShadowToast.getTextOfLatestToast());
        assertEquals(MOBILE, prefs().getString("mobileNumber", null));
        // The read defaults to true, so the check fails if the key is missing; it passes only if
        // false was stored.
        assertFalse("a new shop has no membership", prefs().getBoolean("memIsMemberShip", true));
        Activity home = AppScreens.followNext();
        assertTrue(home instanceof HomeActivity);
        assertTrue(AppScreens.texts(home).contains("Gupta Stores"));
    }

    @Test
    public void shortNumberEmptyOrWrongCaptchaAndWrongOtpAreRefused() throws Exception {
        Activity first = numberSubmitted("98765");
        // A five-digit number is refused in place, with an error on the input layout.
        assertEquals(first.getString(R.string.error_mobile),
                ((TextInputLayout) first.findViewById(R.id.mobile_verify_txt_input_layout)).getError());

        ((EditText) first.findViewById(R.id.mobile_edit)).setText(MOBILE);
        first.findViewById(R.id.submit_tv).performClick();
        AppScreens.settle(1500);
        // Kept so the check after the empty attempt can show that this same dialog stays open.
        Dialog captcha = ShadowDialog.getLatestDialog();
        confirmCaptcha("");
        assertEquals("Please enter captcha code!", ShadowToast.getTextOfLatestToast());
        assertTrue(captcha.isShowing());

        // Code read before the wrong attempt: after a wrong entry a new dialog opens and the
        // server holds a different captcha, so this code no longer matches.
        String shown = sms("captcha");
        confirmCaptcha("WRONG");
        assertEquals("Invalid captcha code!", ShadowToast.getTextOfLatestToast());
        assertNotSame(captcha, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotEquals(shown, sms("captcha"));
        // No OTP screen has started after the refusals.
        assertNull(AppScreens.nextStarted());

        confirmCaptcha(sms("captcha"));
        Activity otpScreen = AppScreens.followNext();
        String otp = sms("OTP");
        // Picks a code certain to differ from the real OTP: 0000, or 1111 when the OTP is 0000.
        enterOtp(otpScreen, otp.equals("0000") ? "1111" : "0000");
        assertNull("a wrong OTP keeps the user on the OTP screen", AppScreens.nextStarted());
        // The Enter button stays enabled after a wrong OTP, so the right code can still be sent.
        assertTrue(otpScreen.findViewById(R.id.btnEnter).isEnabled());
        enterOtp(otpScreen, otp);
        assertEquals(ShopSignUpActivity.class.getName(), AppScreens.nextStarted().getComponent().getClassName());
    }
}
