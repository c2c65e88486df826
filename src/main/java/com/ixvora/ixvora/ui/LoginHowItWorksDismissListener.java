/*
 * Empty handler for the how-it-works dialog's Close button; the dialog closes by itself when that
 * button is pressed, and this class never reads the stored listener.
 */
package com.ixvora.ixvora.ui;

import android.content.DialogInterface;

// No functional implementation of dismissal
class LoginHowItWorksDismissListener implements DialogInterface.OnClickListener {

    final LoginHowItWorksClickListener listener;

    LoginHowItWorksDismissListener(LoginHowItWorksClickListener parent) {
        listener = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {}
}
