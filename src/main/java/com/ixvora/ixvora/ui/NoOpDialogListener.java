/*
 * Handles the Close button of the referral stats dialog by doing nothing. AlertDialog dismisses
 * itself after a button click.
 */
package com.ixvora.ixvora.ui;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {

    final ReferralStatsClickListener statsListener;

    NoOpDialogListener(ReferralStatsClickListener listener) {
        statsListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
