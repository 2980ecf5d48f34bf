/*
 * Closes the trial-activation dialog when its negative button is tapped, by dismissing the dialog
 * held in the shared ActivateTrialShowListener.
 */
package daldatix.khataforbusiness.acticvity;

import android.view.View;

public class ActivateTrialCancelClickListener implements View.OnClickListener {
  public final ActivateTrialShowListener showListener;
  
  public ActivateTrialCancelClickListener(ActivateTrialShowListener activateTrialShowListener) {
    this.showListener = activateTrialShowListener;
  }
  
  @Override
  public void onClick(View view) {
    this.showListener.dialog.dismiss();
  }
}
