// Stand-in for the debug-log helper common.app.debug.outline.DebugOutline (no library serves it): logs through
// android.util.Log under the given tag.
package common.app.debug.outline;

import android.util.Log;

import org.json.JSONObject;

public class DebugOutline {
    public static void logJson(String label, JSONObject json, String tag) {
        Log.d(tag, label + json);
    }

    public static void logString(String label, String text, String tag) {
        Log.d(tag, label + text);
    }
}
