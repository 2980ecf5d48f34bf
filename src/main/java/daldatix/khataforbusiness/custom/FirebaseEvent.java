/*
 * Logs one Firebase Analytics event under the given name, carrying a single string parameter that
 * is put into a Bundle as key and value.
 */
package daldatix.khataforbusiness.custom;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseEvent {


    public static void setFirebaseEvent(String key,String value,String firebaseeventname, Context context) {

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putString(key,value);
        mFirebaseAnalytics.logEvent(firebaseeventname, bundle);

    }

}
