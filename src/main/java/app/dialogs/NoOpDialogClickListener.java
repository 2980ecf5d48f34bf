/*
 * A single shared dialog button listener that ignores every click, for buttons that need a
 * listener but no action.
 */
package app.dialogs;

public final class NoOpDialogClickListener implements android.content.DialogInterface.OnClickListener {

    public static final NoOpDialogClickListener instance = new NoOpDialogClickListener();

    private NoOpDialogClickListener() { }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) { }
}
