/*
 * Connects the buttons of an edit dialog once it is shown. The positive button goes to a
 * SaveClickListener and the negative button to a CancelClickListener, and both read the activity,
 * label, text field and dialog held here. The listeners are attached in onShow because an
 * AlertDialog's buttons can only be fetched after the dialog is shown. Replacing their click
 * listeners also stops the dialog from closing on its own when a button is tapped.
 */
package daldatix.khataforbusiness.acticvity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

public class EditDialogShowListener implements DialogInterface.OnShowListener {
    public final CustomerDetailsActivity activity;
    public final String label;
    public final EditText editText;
    public final AlertDialog dialog;

    public EditDialogShowListener(CustomerDetailsActivity activity, String label, EditText editText, AlertDialog dialog) {
        this.activity = activity;
        this.label = label;
        this.editText = editText;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        AlertDialog alertDialog = (AlertDialog)dialogInterface;
        Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new SaveClickListener(this));
        button = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        button.setOnClickListener(new CancelClickListener(this, dialogInterface));
    }
}
