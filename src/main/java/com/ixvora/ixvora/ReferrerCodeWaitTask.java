/*
 * Waits up to about ten seconds for the hitReferrerApi preference to become true. It then reads
 * the stored referrer code and posts it to the listener on the main thread through
 * ReferrerCodeDispatchTask.
 */
package com.ixvora.ixvora;

import android.os.Handler;

import com.ixvora.ixvora.IRInterfaces.IRTrackReferrerCode;
import com.ixvora.ixvora.campaign.Logger;
import com.ixvora.ixvora.campaign.PrefsStore;

class ReferrerCodeWaitTask implements Runnable {
    final IRTrackReferrerCode listener;
    final ReferralSdk owner;

    ReferrerCodeWaitTask(ReferralSdk owner, IRTrackReferrerCode listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void run() {
        PrefsStore prefs = new PrefsStore(owner.context);
        // The flag is read once before the loop, so a flag that is already set skips all sleeping.
        boolean hitReferrerApi = prefs.getPrefs().getBoolean("hitReferrerApi", false);
        // Wait up to ten seconds for the referrer API call to finish
        for (int i = 0; i < 10 && !hitReferrerApi; i++) {
            try {
                Thread.sleep(1000);
                hitReferrerApi = prefs.getPrefs().getBoolean("hitReferrerApi", false);
            } catch (InterruptedException e) {
                // After an interruption, the counter still advances, so the wait stays bounded at
                // ten passes.
                Logger.log(Logger.LogLevel.ERROR, "IR-AC", "Error23 = " + e, 1);
            }
        }
        // The code is read even after a timeout. It is an empty string when nothing was stored.
        String referrerCode = prefs.getPrefs().getString("referrer_code", "");
        Handler handler = new Handler(owner.context.getMainLooper());
        handler.post(new ReferrerCodeDispatchTask(this, referrerCode));
    }
}
