package com.ixvora.ixvora.ui;

import android.content.DialogInterface;

// No functional implementation of dismissal
class PrivacyDismissListener implements DialogInterface.OnClickListener {

    final PrivacyClickListener listener;

    PrivacyDismissListener(PrivacyClickListener parent) {
        listener = parent;
    }

    /**
     * The dialog closes by itself on a button press, so there is nothing to do here.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {}
}
