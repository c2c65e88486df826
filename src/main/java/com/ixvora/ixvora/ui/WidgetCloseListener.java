/*
 * Close button handler for the terms and how-it-works dialog; it is empty because the AlertDialog
 * dismisses itself when a button is pressed.
 */
package com.ixvora.ixvora.ui;

import android.content.DialogInterface;

// Dialog close listener (empty implementation)
class WidgetCloseListener implements DialogInterface.OnClickListener {
    final WidgetDialogTask owner;

    WidgetCloseListener(WidgetDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // no-op
    }
}
