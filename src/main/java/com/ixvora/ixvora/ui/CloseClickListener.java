/*
 * On click, calls ReferralSdk.notifyCloseButton and then finishes the builder's activity, so the
 * notification goes out before the screen is closed.
 */
package com.ixvora.ixvora.ui;

import android.view.View;

import com.ixvora.ixvora.ReferralSdk;

class CloseClickListener implements View.OnClickListener {

    final ActionBarBuilder owner;

    CloseClickListener(ActionBarBuilder actionBarBuilder) {
        this.owner = actionBarBuilder;
    }

    @Override
    public void onClick(View v) {
        ReferralSdk.notifyCloseButton();
        this.owner.activity.finish();
    }
}
