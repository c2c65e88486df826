/*
 * Close-button handler for the terms dialog; the body is empty because an AlertDialog button
 * already dismisses its dialog when clicked.
 */
package com.ixvora.ixvora.ui;

import android.content.DialogInterface;

class CloseTermsDialogListener implements DialogInterface.OnClickListener {
    final TermsClickListener owner;

    CloseTermsDialogListener(TermsClickListener owner) {
        this.owner = owner;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
    }
}
