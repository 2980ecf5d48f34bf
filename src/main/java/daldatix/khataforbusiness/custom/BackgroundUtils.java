/*
 * Static colour helpers: tinting the status bar and a toolbar from colour resources, and the fixed
 * avatar palette as a list.
 */
package daldatix.khataforbusiness.custom;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class BackgroundUtils {

    /**
     * Avatar card colours; lists pick one by position (position % 10 at most).
     */
    private static final int[] COLORS = {0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFB74D, 0xFFBA68C8,
            0xFF4DB6AC, 0xFFF06292, 0xFF7986CB, 0xFFA1887F, 0xFF90A4AE};

    public static void changeStatusBarColor(int colorRes, Activity activity) {
        // Takes a colour resource id, not a colour value; Window.setStatusBarColor needs API 21 or
        // later.
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    public static List<Integer> getColorArray(Context context) {
        // Builds a new mutable list on each call: the ten ARGB values in COLORS order.
        List<Integer> colors = new ArrayList<>();
        for (int color : COLORS)
            colors.add(color);
        return colors;
    }

    /**
     * Colours and titles the layout's toolbar; the caller makes it the action bar.
     */
    public static Toolbar setToolbar(Activity activity, int backgroundColorRes, int titleColorRes, int toolbarId, String title) {
        // If toolbarId is not in the activity's layout, the lookup returns null and the next line
        // throws.
        Toolbar toolbar = activity.findViewById(toolbarId);
        toolbar.setBackgroundColor(ContextCompat.getColor(activity, backgroundColorRes));
        toolbar.setTitleTextColor(ContextCompat.getColor(activity, titleColorRes));
        toolbar.setTitle(title);
        return toolbar;
    }
}
