/*
 * Handles the negative button of an edit dialog: it closes the dialog it was built with, then
 * hides the keyboard for the activity held by the show listener that created it.
 */
package daldatix.khataforbusiness.acticvity;

import android.content.DialogInterface;
import android.view.View;

public class CancelClickListener implements View.OnClickListener {
    public final EditDialogShowListener showListener;
    public final DialogInterface dialogInterface;

    public CancelClickListener(EditDialogShowListener showListener, DialogInterface dialogInterface) {
        this.showListener = showListener;
        this.dialogInterface = dialogInterface;
    }

    @Override
    public void onClick(View view) {
        this.dialogInterface.dismiss();
        CustomerDetailsActivity.hideKeyboardFor(this.showListener.activity);
    }
}
