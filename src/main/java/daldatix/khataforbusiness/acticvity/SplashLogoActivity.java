/*
 * Shows a splash screen and then decides which screen the user sees next. If it was opened from a
 * notification carrying a screen type, it builds an intent for that screen and starts it, copying
 * the dialog and user extras onto it. onCreate also updates the login flags in shared preferences,
 * sets the membership flag and applies any saved language. onStart then posts a short delayed
 * check that reads those preferences and routes to home, the membership list, the tour, mobile
 * verification or language selection. The sharedPreferences field is filled in onCreate before
 * that delayed check can read it.
 */
package daldatix.khataforbusiness.acticvity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.custom.CustomAppActivity;
import daldatix.khataforbusiness.custom.Logger;
import daldatix.khataforbusiness.custom.SharedPreferencesConstant;
import daldatix.khataforbusiness.custom.TrueCallerHelper;
import daldatix.khataforbusiness.utility.StringHelper;

import java.util.Locale;

public class SplashLogoActivity extends CustomAppActivity {

    /**
     * Delay in milliseconds before holdImage's posted runnable calls autoMaticLogin.
     */
    public static final int SPLASH_DISPLAY_LENGTH = 400;
    /**
     * Assigned in onCreate and read later by autoMaticLogin and the goto methods once the delay
     * has run.
     */
    public SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_logo);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        FirebaseCrashlytics.getInstance().log("Splash Log");
        // Extras exist when the activity is launched with a payload; the notification redirect
        // only happens when notification_screen_type is among them.
        Bundle gcmData = getIntent().getExtras();
        if (gcmData != null) {
            Log.d("sendNotificationsPlash", ""+gcmData);
            if (gcmData.containsKey("notification_screen_type")){
                String screen_type = gcmData.getString("notification_screen_type");
                String videoId = gcmData.getString("videoId");
                String isUpdateAvail = gcmData.getString("updateAvailable");
                // Each optional dialog field ends up null when its key is absent, and that null is
                // still put on the outgoing intent below.
                String dialogImage_url = gcmData.containsKey("dialogImageUrl") ? gcmData.getString("dialogImageUrl") : null;
                String dialogScreenType = gcmData.containsKey("dialogScreenType") ? gcmData.getString("dialogScreenType") : null;
                String dialogTitle = gcmData.containsKey("dialogTitle") ? gcmData.getString("dialogTitle") : null;
                String dialogDescription = gcmData.containsKey("dialogDescription") ? gcmData.getString("dialogDescription") : null;
                String dialogImageClickUrl = gcmData.containsKey("dialogImageClickUrl") ? gcmData.getString("dialogImageClickUrl") : null;
                String userId = gcmData.containsKey("User_ID") ? gcmData.getString("User_ID") : null;
                // updateAvailable arrives as a string, and Boolean.valueOf gives true only for
                // "true" in any case; for example "TRUE" gives true, while "yes" or a missing key
                // give false.
                boolean isUpdateAvailBoolean = false;
                if(isUpdateAvail != null){
                    isUpdateAvailBoolean = Boolean.valueOf(isUpdateAvail);
                }

                Log.d("sendNotificationsPlash", "isUpdateAvailBoolean"+isUpdateAvailBoolean);
                Intent intent = getIntentFromScreenType(videoId, screen_type);

                if(intent!= null) {
                    intent.putExtra("dialogImageUrl", dialogImage_url);
                    intent.putExtra("dialogScreenType", dialogScreenType);
                    intent.putExtra("dialogTitle", dialogTitle);
                    intent.putExtra("dialogDescription", dialogDescription);
                    intent.putExtra("dialogImageClickUrl", dialogImageClickUrl);
                    if (userId != null){
                        intent.putExtra("", getResources().getColor(R.color.color1));
                    }
                    intent.putExtra("User_ID", userId);
                    intent.putExtra("fromNotification",true);
                    intent.putExtra("updateAvailable",isUpdateAvailBoolean);
                    startActivity(intent);
                }

            }
        }

        sharedPreferences = getApplicationContext().getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // With a stored auth key and the auto-logout flag set, the key and shop image are removed,
        // so autoMaticLogin later finds no auth key and sends the user towards verification.
        // Without an auth key, the defaults are seeded: auto-logout false and transPass true.
        if (sharedPreferences.contains(SharedPreferencesConstant.AUTHKEY_KEY)) {
            if (sharedPreferences.getBoolean(KhataConstants.AUTO_LOGOUT_NEW, false)) {
                editor.remove(SharedPreferencesConstant.AUTHKEY_KEY);
                editor.remove("shopProfileImage");
                editor.apply();
            }
        } else {
            editor.putBoolean(KhataConstants.AUTO_LOGOUT_NEW, false);
            editor.putBoolean("transPass", true);
            editor.apply();
        }

        //For Membership
        editor = sharedPreferences.edit();
        // Written on every launch; apply updates the in-memory preferences at once, so
        // autoMaticLogin's membership check reads true whenever it runs after this.
        editor.putBoolean("memIsMemberShip", true);
        editor.apply();

        String language = sharedPreferences.getString("language", null);
        // The saved language is applied before the delayed routing, so the screens started
        // afterwards resolve resources in that locale.
        if (StringHelper.validateWithStringNull(language)) {
            changeLanguage(language);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CustomAppActivity.trackScreenView("SplashLogoActivity");
    }


    /**
     * Treats screen_type as a fully qualified class name and loads it by reflection, starting it
     * as a fresh task with NEW_TASK and CLEAR_TASK. If loading throws, it falls back to
     * HomeActivity with the same extras but without those flags. A null screen type gives a bare
     * HomeActivity intent with no extras.
     */
    private Intent getIntentFromScreenType(String videoId, String screen_type) {

        Intent intent = null;

        if (screen_type != null) {
            try {
                Class cls = Class.forName(screen_type);
                intent = new Intent(SplashLogoActivity.this.getApplicationContext(), cls);
                intent.putExtra("fromNotification",true);
                intent.putExtra("videoId",videoId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } catch (Exception e) {
                intent = new Intent(SplashLogoActivity.this.getApplicationContext(), HomeActivity.class);
                intent.putExtra("fromNotification",true);
                intent.putExtra("videoId",videoId);
            }
        } else {
            intent = new Intent(SplashLogoActivity.this.getApplicationContext(), HomeActivity.class);
        }

        return intent;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each onStart posts a new delayed check, so coming back to this activity runs the routing
        // again.
        holdImage();
    }

    private void holdImage() {
        new Handler().postDelayed(() -> {
            // Skips routing if the activity began finishing during the delay.
            if (!isFinishing())
                autoMaticLogin();
        }, SPLASH_DISPLAY_LENGTH);
    }

    /**
     * Routing: a stored mobile number, auth key and membership flag lead to home. A number and
     * auth key without membership lead to MemberShipList. Any other case goes to language
     * selection or verification.
     */
    private void autoMaticLogin() {
        if (sharedPreferences.contains("mobileNumber")) {
            if (sharedPreferences.contains(SharedPreferencesConstant.AUTHKEY_KEY)) {
                if (sharedPreferences.getBoolean("memIsMemberShip",false)) {
                    gotoHome();
                } else {
                    Intent intent = new Intent(getApplicationContext(), MemberShipList.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            } else if (!isFinishing()) {
                gotoChangeLanguageOrMobileVerificationFirstStepActivity();
            }
        } else if (!isFinishing()) {
            gotoChangeLanguageOrMobileVerificationFirstStepActivity();
        }
    }

    private void gotoHome() {
        Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
        // NEW_TASK with CLEAR_TASK makes Home the root of a fresh task, so back does not return to
        // the splash screen.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
    }

    /**
     * Sets the JVM default locale and pushes the locale into both the application and the activity
     * resource configurations, so strings load in that language whichever context looks them up.
     */
    private void changeLanguage(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = getApplicationContext().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        Locale myLocale = new Locale(lang);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(myLocale);
        }
        res.updateConfiguration(conf, res.getDisplayMetrics());
        Resources resources1 = getApplicationContext().getResources();
        Configuration configuration1 = resources1.getConfiguration();
        configuration1.setLocale(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getApplicationContext().createConfigurationContext(configuration1);
        }
        resources1.updateConfiguration(configuration1, resources1.getDisplayMetrics());
    }

    /**
     * With a saved language, a usable TrueCaller leads through gotoTakeATour and anything else
     * leads to MobileNumberVerifyFirstStep. With no language saved, it opens
     * ChangeLanguageActivity marked as a fresh page. An exception from the TrueCaller check counts
     * as not usable.
     */
    private void gotoChangeLanguageOrMobileVerificationFirstStepActivity() {
        Intent intent;
        if (sharedPreferences.getString("language", null) != null) {
            boolean canUseTrueCaller = false;
            try {
                canUseTrueCaller = TrueCallerHelper.canTrueCallerBeUsed(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (canUseTrueCaller) {
                if (!isFinishing())
                    gotoTakeATour();
                // Returns here because gotoTakeATour starts its own activity, and intent has no
                // value on this path.
                return;
            } else {
                intent = new Intent(getApplicationContext(), MobileNumberVerifyFirstStep.class);
            }
        } else {
            intent = new Intent(getApplicationContext(), ChangeLanguageActivity.class);
            intent.putExtra("freshPage", true);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void gotoTakeATour() {

        Logger.log(getApplicationContext(), "" + sharedPreferences.getBoolean(KhataConstants.AUTO_LOGOUT_NEW, true));
        // The auto-logout flag is false by default, which shows the tour. It stays true only after
        // the forced logout in onCreate, and then the user goes straight to verification with a
        // slide animation. For example, an auto-logged-out user with a language set and TrueCaller
        // available skips the tour.
        if (!sharedPreferences.getBoolean(KhataConstants.AUTO_LOGOUT_NEW, false)) {
            Intent intent = new Intent(getApplicationContext(), TakeATour.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return;
        }
        Intent intentVerify = new Intent(getApplicationContext(), MobileNumberVerifyFirstStep.class);
        intentVerify.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intentVerify.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentVerify);
        overridePendingTransition(R.anim.in_left, R.anim.in_right);
    }
}
