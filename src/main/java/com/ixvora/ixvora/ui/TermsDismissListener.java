/*
 * Empty handler for the terms dialog's Close button; the dialog closes by itself when that button
 * is pressed, and this class never reads the stored listener.
 */
package com.ixvora.ixvora.ui;

import android.content.DialogInterface;

// No functional implementation of dismissal
class TermsDismissListener implements DialogInterface.OnClickListener {

    final LoginTermsClickListener listener;

    TermsDismissListener(LoginTermsClickListener clickListener) {
        listener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {}
}
