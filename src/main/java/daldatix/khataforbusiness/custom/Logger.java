package daldatix.khataforbusiness.custom;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class Logger {

    /**
     * Debug log, written only by a debuggable build.
     */
    public static void log(Context context, String message) {
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            Log.d("Logger", message);
    }
}
