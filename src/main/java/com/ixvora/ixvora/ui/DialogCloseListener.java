/*
 * Click handler for the thank-you dialog's Close button; it does nothing itself, since an
 * AlertDialog button already dismisses its dialog.
 */
package com.ixvora.ixvora.ui;

import android.content.DialogInterface;

// Dialog close listener (empty implementation)
class DialogCloseListener implements DialogInterface.OnClickListener {
    final WidgetDialogShower owner;

    DialogCloseListener(WidgetDialogShower owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // no-op
    }
}
