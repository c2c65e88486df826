/*
 * Posted by CampaignLoader to the main looper after the screen's fields are filled; it builds the
 * screen's layout and then wires its listeners. The stats label always gets one, and the terms and
 * how-it-works views get one only when their HTML is non-empty. A ClipboardChangeListener is
 * registered only when a referral link exists and the clipboard service is available.
 */
package com.ixvora.ixvora.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

class ShareButtonsSetupTask implements Runnable {
    final CampaignLoader owner;

    ShareButtonsSetupTask(CampaignLoader owner) {
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.owner.screen.buildLayout();
        this.owner.screen.statsLabel.setOnClickListener(new ReferralStatsClickListener(this));
        if (!TextUtils.isEmpty(this.owner.screen.termsHtml)) {
            this.owner.screen.termsView.setOnClickListener(new TermsClickListener(this));
        }
        if (!TextUtils.isEmpty(this.owner.screen.howItWorksHtml)) {
            this.owner.screen.howItWorksView.setOnClickListener(new HowItWorksClickListener(this));
        }
        if (!TextUtils.isEmpty(this.owner.screen.referralLink)) {
            // The screen removes its clipboard listener when it is destroyed.
            ClipboardManager clipboard = (ClipboardManager) this.owner.screen.getSystemService(Context.CLIPBOARD_SERVICE);
            // getSystemService can return null; copies of the link are then not tracked.
            if (clipboard != null) {
                this.owner.screen.clipboardListener = new ClipboardChangeListener(this, clipboard);
                clipboard.addPrimaryClipChangedListener(this.owner.screen.clipboardListener);
            }
        }
    }
}
