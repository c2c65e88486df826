/*
 * When run, passes owner.errorResult to the static ReferralSdk.notifyUserDetails, on whichever
 * thread executes it.
 */
package com.ixvora.ixvora;

class ReadyCallbackTask implements Runnable {
    final ReferralSdk owner;

    ReadyCallbackTask(ReferralSdk owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ReferralSdk.notifyUserDetails(owner.errorResult);
    }
}
