// Stand-in for the log helper common.app.outline.log.LogOutline (no library serves it): logs through
// android.util.Log under the given tag.
package common.app.outline.log;

import android.util.Log;

import org.json.JSONObject;

public class LogOutline {
    public static void debug(String label, JSONObject json, String tag) {
        Log.d(tag, label + json);
    }
}
