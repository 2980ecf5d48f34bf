/*
 * Once the trial-activation dialog is shown, attaches its two button handlers and holds the
 * activity, dialog and membership id that they read.
 */
package daldatix.khataforbusiness.acticvity;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class ActivateTrialShowListener implements DialogInterface.OnShowListener {
    public final MemberShipList activity;

    public final AlertDialog dialog;

    public final String membershipId;

    public ActivateTrialShowListener(MemberShipList activity, AlertDialog dialog, String membershipId) {
        this.activity = activity;
        this.dialog = dialog;
        this.membershipId = membershipId;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // -1 and -2 are BUTTON_POSITIVE and BUTTON_NEGATIVE. Buttons exist only after show, and a
        // listener set directly on them stops the automatic dismiss on tap.
        this.dialog.getButton(-1).setOnClickListener(new ActivateTrialConfirmClickListener(this));
        this.dialog.getButton(-2).setOnClickListener(new ActivateTrialCancelClickListener(this));
    }
}
