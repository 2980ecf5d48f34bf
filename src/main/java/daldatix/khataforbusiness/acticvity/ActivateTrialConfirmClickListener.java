/*
 * Sends the trial-activation dialog's positive tap to MemberShipList.activateTrial with the
 * activity, dialog and membership id from the shared show listener. It leaves the dialog open.
 */
package daldatix.khataforbusiness.acticvity;

import android.view.View;

public class ActivateTrialConfirmClickListener implements View.OnClickListener {
    public final ActivateTrialShowListener showListener;

    public ActivateTrialConfirmClickListener(ActivateTrialShowListener activateTrialShowListener) {
    this.showListener = activateTrialShowListener;
}

    @Override
    public void onClick(View view) {
        MemberShipList.activateTrial(this.showListener.activity, this.showListener.dialog, this.showListener.membershipId);
    }
}
