/*
 * Clears an UpdateDialog's references to its dialog and views when that dialog is dismissed.
 */
package app.guide;

import android.app.Dialog;
import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {

    public final UpdateDialog owner;

    public final Dialog dialog;

    public DialogDismissListener(UpdateDialog updateDialog, Dialog dialog) {
        this.owner = updateDialog;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        UpdateDialog updateDialog = this.owner;
        // The check is by identity, so dismissing an older dialog after a newer one was shown
        // leaves the newer references in place.
        if (updateDialog.dialog == this.dialog) {
            updateDialog.dialog = null;
            updateDialog.views = null;
        }
    }
}
