/*
 * Click handler for the cancel button of the file-update selection dialog. It only closes the
 * dialog it was given and never uses the handler.
 */
package cn.talvizo.psychology.update;

import android.app.AlertDialog;
import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final UpdateEventHandler handler;
    final AlertDialog dialog;

    CancelClickListener(UpdateEventHandler handler, AlertDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // A null dialog makes the click do nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
