package daldatix.khataforbusiness.custom;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import daldatix.khataforbusiness.acticvity.HomeActivity;
import daldatix.khataforbusiness.acticvity.MobileNumberVerifyFirstStep;

/**
 * Callers pass the application context, so each screen starts in a new, cleared task.
 */
public class NavigationHelper {

    /**
     * Opened from a notification or a home-screen shortcut there is no screen to go back to, so
     * back leads to the home screen.
     */
    public static void gotoHomeActivityFromNotificationAndHomeScreenShortcut(Context context) {
        startCleared(context, HomeActivity.class);
    }

    public static void gotoMobileVerificationActivity(Context context) {
        startCleared(context, MobileNumberVerifyFirstStep.class);
    }

    public static void gotoPlayStore(Context context) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    private static void startCleared(Context context, Class<?> activity) {
        Intent intent = new Intent(context, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
