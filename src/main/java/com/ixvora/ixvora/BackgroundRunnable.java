package com.ixvora.ixvora;

import com.ixvora.ixvora.campaign.PrefsStore;

/**
 * First launch's background work: looks up the referrer of this install.
 */
class BackgroundRunnable implements Runnable {
    final ReferralSdk owner;

    BackgroundRunnable(ReferralSdk owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Passes the stored mobile number, or null when none has been saved.
        owner.sendParamEvent(new PrefsStore(owner.context).getPrefs().getString("mobile", null));
    }
}
