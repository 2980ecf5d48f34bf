package daldatix.khataforbusiness.utility;

import android.view.View;

public class DisableDoubleClickOnViews {

    /**
     * Disables the view for one second so that a second tap does nothing.
     */
    public static void disableForOneSec(View view) {
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), 1000);
    }
}
