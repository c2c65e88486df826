/*
 * Close-button handler for the how-it-works dialog; the body is empty because an AlertDialog
 * button already dismisses its dialog when clicked.
 */
package com.ixvora.ixvora.ui;

import android.content.DialogInterface;

class CloseHowItWorksDialogListener implements DialogInterface.OnClickListener {
    final HowItWorksClickListener owner;

    CloseHowItWorksDialogListener(HowItWorksClickListener owner) {
        this.owner = owner;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
    }
}
