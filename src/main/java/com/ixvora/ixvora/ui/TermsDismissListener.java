package com.ixvora.ixvora.ui;

import android.content.DialogInterface;

// No functional implementation of dismissal
class TermsDismissListener implements DialogInterface.OnClickListener {

    final TermsClickListener2 listener;

    TermsDismissListener(TermsClickListener2 theRightListener) {
        listener = theRightListener;
    }

    /**
     * The dialog closes by itself on a button press, so there is nothing to do here.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {}
}
