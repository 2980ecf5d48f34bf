/*
 * Shows toasts in two lengths and two positions, either centred on the screen or in the default
 * bottom position. The resource-id overloads first resolve the string. Every overload ends in
 * show, which builds the toast, recentres it if asked and displays it.
 */
package daldatix.khataforbusiness.custom;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastHelper {

    public static void showToastSmallLengthInCenter(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT, true);
    }

    public static void showToastSmallLengthInCenter(Context context, int messageRes) {
        showToastSmallLengthInCenter(context, context.getString(messageRes));
    }

    public static void showToastLongLengthInCenter(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG, true);
    }

    public static void showToastLongLengthInCenter(Context context, int messageRes) {
        showToastLongLengthInCenter(context, context.getString(messageRes));
    }

    public static void showToastSmallLengthAtBottom(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT, false);
    }

    public static void showToastLongLengthAtBottom(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG, false);
    }

    /**
     * The bottom variants skip setGravity and keep the system's default placement. Zero offsets
     * keep the centred toast exactly in the middle.
     */
    private static void show(Context context, String message, int length, boolean center) {
        Toast toast = Toast.makeText(context, message, length);
        if (center)
            toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
