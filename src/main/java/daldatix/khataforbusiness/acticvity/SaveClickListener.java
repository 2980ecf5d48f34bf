/*
 * Handles the positive button of an edit dialog by passing the field's text at the moment of the
 * click, along with the label, activity and dialog, to CustomerDetailsActivity.runSetLabel.
 */
package daldatix.khataforbusiness.acticvity;

import android.view.View;

public class SaveClickListener implements View.OnClickListener {
    public final EditDialogShowListener showListener;

    public SaveClickListener(EditDialogShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View view) {
        CustomerDetailsActivity.runSetLabel(showListener.activity, showListener.label, showListener.editText.getText().toString(), showListener.dialog);
    }
}
