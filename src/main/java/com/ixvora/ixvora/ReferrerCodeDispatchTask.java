/*
 * Delivers an already-read referrer code to the waiting task's listener. It is posted to the main
 * looper, so the callback runs there.
 */
package com.ixvora.ixvora;

class ReferrerCodeDispatchTask implements Runnable {
    final String referrerCode;
    final ReferrerCodeWaitTask wrapper;

    ReferrerCodeDispatchTask(ReferrerCodeWaitTask wrapper, String referrerCode) {
        this.wrapper = wrapper;
        this.referrerCode = referrerCode;
    }

    @Override
    public void run() {
        wrapper.listener.getReferrerCode(referrerCode);
    }
}
