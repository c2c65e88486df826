/*
 * Handles a click the same way as the close button: ReferralSdk.notifyCloseButton runs first, then
 * the builder's activity is finished.
 */
package com.ixvora.ixvora.ui;

import android.view.View;

import com.ixvora.ixvora.ReferralSdk;

class DoneClickListener implements View.OnClickListener {

    final ActionBarBuilder owner;

    DoneClickListener(ActionBarBuilder actionBarBuilder) {
        this.owner = actionBarBuilder;
    }

    @Override
    public void onClick(View v) {
        ReferralSdk.notifyCloseButton();
        this.owner.activity.finish();
    }
}
