package daldatix.khataforbusiness.custom;

import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import daldatix.khataforbusiness.acticvity.ChangeLanguageActivity;
import daldatix.khataforbusiness.constants.KhataConstants;
import daldatix.khataforbusiness.utility.MyApplication;

import org.json.JSONObject;

/**
 * Base of the app's screens: the chosen language, Google Analytics hits and the common reading of the answer
 * envelope ("statusCode", "message").
 */
public class CustomAppActivity extends AppCompatActivity {

    /**
     * Every screen starts in the language chosen in ChangeLanguageActivity ("en" when none is stored).
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        String language = newBase.getSharedPreferences(KhataConstants.KHATA_SHARED_INSTANCE, MODE_PRIVATE)
                .getString(KhataConstants.LANGUAGE, "en");
        super.attachBaseContext(ChangeLanguageActivity.updateResources(newBase, language));
    }

    public static void trackScreenView(String screenName) {
        Tracker tracker = ((MyApplication) MyApplication.getAppContext()).getDefaultTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void trackEvent(String category, String action, String label) {
        Tracker tracker = ((MyApplication) MyApplication.getAppContext()).getDefaultTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    /**
     * For callers that act on "200" only: "401" logs out, any other status shows its message.
     */
    public void validateResponseForError(JSONObject response) {
        String statusCode = response.optString("statusCode");
        if ("401".equals(statusCode)) {
            ServerAuthenticationErrorHandle.getError401.get401Error(this);
        } else if (!"200".equals(statusCode) && !response.optString("message").isEmpty()) {
            Toast.makeText(this, response.optString("message"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * As validateResponseForError, except for "428": its caller answers it with the next step.
     * Callers pass "422" answers here to report their message.
     */
    public void showApiError(JSONObject response) {
        String statusCode = response.optString("statusCode");
        if (!"428".equals(statusCode))
            validateResponseForError(response);
    }
}
