/*
 * Tests the password paths against a LedgerServer on a free local port, with a shop signed up
 * under MOBILE and password secret1 before each test. The forgot-password path goes login, OTP
 * screen, captcha dialog, OTP, new password, and ends with a login using the new password. Failure
 * cases cover an unregistered number, a wrong captcha, a wrong OTP and mismatched new passwords.
 * Setting a password by OTP from the profile and changing it with the old password both end in a
 * successful login. The static helpers read preferences and SMS codes and log in through the real
 * login screen.
 */
package daldatix.khataforbusiness.acticvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.goodiebag.pinview.Pinview;
import com.google.android.material.textfield.TextInputLayout;

import daldatix.khataforbusiness.AppScreens;
import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.ServerCalls;
import daldatix.khataforbusiness.server.LedgerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The password jobs: forgot password, set it by OTP from inside, change it with the old one. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    /**
     * The shop number used by every test and by the static sms and logIn helpers.
     */
    static final String MOBILE = "9876543210";
    LedgerServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, and khata.server points the app at it until tearDown clears
        // the property.
        server = LedgerServer.start(0);
        System.setProperty("khata.server", "http://127.0.0.1:" + server.port());
        signUp();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("khata.server");
    }

    @Test
    public void forgotPasswordSetsANewOneThatLogsIn() throws Exception {
        Activity login = AppScreens.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.user_name)).setText(MOBILE);
        login.findViewById(R.id.forgot_password).performClick();
        Activity otp = AppScreens.followNext();
        Dialog captcha = ShadowDialog.getLatestDialog();
        ((EditText) captcha.findViewById(R.id.captcha_code_value)).setText(sms("captcha "));
        captcha.findViewById(R.id.id_confirm_mobile_numers).performClick();
        // The captcha check and the OTP send finish within this settle, and the OTP is read from
        // the SMS only after it.
        AppScreens.settle(1500);
        ((Pinview) otp.findViewById(R.id.pinview_ed_otp)).setValue(sms("OTP "));
        otp.findViewById(R.id.btnEnter_otp).performClick();
        AppScreens.settle(1500);
        Activity change = AppScreens.followNext();
        // The OTP screen finishes once it has started the change screen.
        assertTrue(otp.isFinishing());
        ((EditText) change.findViewById(R.id.new_password_edt)).setText("newpass1");
        ((EditText) change.findViewById(R.id.new_re_enter_password_edt)).setText("newpass1");
        change.findViewById(R.id.submit_password).performClick();
        AppScreens.settle(1500);
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        // Success also finishes the change screen and sets has_user_password in preferences.
        assertTrue(change.isFinishing() && prefs().getBoolean("has_user_password", false));

        // The old password must now fail, and the new one must produce a stored authKey.
        logIn("secret1");
        assertEquals("Invalid mobile number or password", ShadowToast.getTextOfLatestToast());
        logIn("newpass1");
        assertNotNull(prefs().getString("authKey", null));
    }

    @Test
    public void forgotPasswordWrongNumberCaptchaOtpOrRepeat() throws Exception {
        // An unregistered number is refused with a toast as soon as the OTP screen opens.
        AppScreens.launch(new Intent(RuntimeEnvironment.getApplication(), OTPVerifyActivity.class).putExtra("mobileNumber", "9000000001"));
        assertEquals("This mobile number is not registered", ShadowToast.getTextOfLatestToast());
        Activity otp = AppScreens.launch(new Intent(RuntimeEnvironment.getApplication(), OTPVerifyActivity.class)
                .putExtra("mobileNumber", MOBILE));
        Dialog captcha = ShadowDialog.getLatestDialog();
        ((EditText) captcha.findViewById(R.id.captcha_code_value)).setText("WRONG");
        captcha.findViewById(R.id.id_confirm_mobile_numers).performClick();
        AppScreens.settle(1500);
        assertEquals("Invalid captcha code!", ShadowToast.getTextOfLatestToast());
        // The dialog is read again after the failure, and it must still be showing.
        captcha = ShadowDialog.getLatestDialog();
        assertTrue(captcha.isShowing());
        ((EditText) captcha.findViewById(R.id.captcha_code_value)).setText(sms("captcha "));
        captcha.findViewById(R.id.id_confirm_mobile_numers).performClick();
        AppScreens.settle(1500);
        String code = sms("OTP ");
        Pinview pin = otp.findViewById(R.id.pinview_ed_otp);
        // Picks a code that is sure to differ from the real one: 1111 if the real code is 0000,
        // otherwise 0000.
        pin.setValue(code.equals("0000") ? "1111" : "0000");
        otp.findViewById(R.id.btnEnter_otp).performClick();
        AppScreens.settle(1500);
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        assertNull(AppScreens.nextStarted());
        // After a wrong OTP the button is enabled again and the screen stays open, so the retry on
        // the next lines can use it.
        assertTrue(otp.findViewById(R.id.btnEnter_otp).isEnabled() && !otp.isFinishing());
        pin.setValue(code);
        otp.findViewById(R.id.btnEnter_otp).performClick();
        AppScreens.settle(1500);
        Activity change = AppScreens.followNext();
        ((EditText) change.findViewById(R.id.new_password_edt)).setText("newpass1");
        ((EditText) change.findViewById(R.id.new_re_enter_password_edt)).setText("newpass2");
        change.findViewById(R.id.submit_password).performClick();
        AppScreens.settle(1500);
        // getError returns a CharSequence, so it is turned into a String to compare with the
        // resource text.
        assertEquals(change.getString(R.string.passwd_not_matched),
                String.valueOf(((TextInputLayout) change.findViewById(R.id.tip_repeat_new_password)).getError()));
        assertFalse(change.isFinishing());
    }

    @Test
    public void setPasswordByOtpFromProfile() throws Exception {
        logIn("secret1");
        // A successful login starts Home, which is followed here.
        Activity home = AppScreens.followNext();
        home.findViewById(R.id.navigation_notifications).performClick();
        AppScreens.settle(500);
        home.findViewById(R.id.change_pass_linear).performClick();
        Activity otp = AppScreens.followNext();
        ((Pinview) otp.findViewById(R.id.pinview_ed_otp)).setValue(sms("OTP "));
        otp.findViewById(R.id.btnEnter_otp).performClick();
        AppScreens.settle(1500);
        Activity change = AppScreens.followNext();
        ((EditText) change.findViewById(R.id.new_password_edt)).setText("newpass1");
        ((EditText) change.findViewById(R.id.new_re_enter_password_edt)).setText("newpass1");
        change.findViewById(R.id.submit_password).performClick();
        AppScreens.settle(1500);
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        logIn("newpass1");
        assertTrue(AppScreens.nextStarted().getComponent().getClassName().endsWith("HomeActivity"));
    }

    @Test
    public void changePasswordNeedsTheOldOne() throws Exception {
        logIn("secret1");
        // Opened directly after a login, not through the profile.
        Activity change = AppScreens.launch(new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class));
        ((EditText) change.findViewById(R.id.old_password)).setText("wrong1");
        ((EditText) change.findViewById(R.id.new_password)).setText("newpass1");
        ((EditText) change.findViewById(R.id.new_re_enter_password)).setText("newpass1");
        change.findViewById(R.id.submit_password).performClick();
        AppScreens.settle(1500);
        assertEquals("The old password is wrong", ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.old_password)).setText("secret1");
        change.findViewById(R.id.submit_password).performClick();
        AppScreens.settle(1500);
        // A correct old password shows the success toast and finishes the screen.
        assertEquals(change.getString(R.string.change_pwd_tost), ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        logIn("newpass1");
        assertTrue(AppScreens.nextStarted().getComponent().getClassName().endsWith("HomeActivity"));
    }

    static SharedPreferences prefs() {
        // The app's preferences file, named khataBusiness.
        return RuntimeEnvironment.getApplication().getSharedPreferences("khataBusiness", Context.MODE_PRIVATE);
    }

    /** The code in the last SMS to MOBILE that starts with this prefix. */
    static String sms(String prefix) {
        return ServerCalls.sms(MOBILE, prefix);
    }

    /** Logs MOBILE in through the app's login screen, which stores the session as the app does. */
    static void logIn(String password) throws Exception {
        Activity login = AppScreens.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.user_name)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_linear).performClick();
        // Settles 2000 ms so that the login round trip and the session storage finish before
        // callers check the result.
        AppScreens.settle(2000);
    }
    /** Signs MOBILE up on the server stand-in, password secret1. */
    static void signUp() throws Exception {
        // Every test starts with this account, whose password is secret1.
        ServerCalls.signUp(MOBILE, "Test Shop", "secret1");
    }
}
