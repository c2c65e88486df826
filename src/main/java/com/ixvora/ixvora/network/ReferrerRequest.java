/*
 * Carries the inputs for one referrer fetch and holds the values ReferrerFetchRunnable fills in;
 * each call to start runs that fetch on a new thread.
 */
package com.ixvora.ixvora.network;

import android.content.Context;
import android.os.Bundle;

import com.ixvora.ixvora.ReferralSdk;

public class ReferrerRequest {

    Bundle extras;
    Context context;
    ReferralSdk callback;
    int bid;
    String bidKey;
    String mobile;
    long storedTime;
    long currentTime;
    boolean enabled = true;

    public ReferrerRequest(ReferralSdk callback, Bundle extras, Context context) {
        super();
        this.callback = callback;
        this.extras = extras;
        this.context = context;
    }

    public void start() {
        Thread t = new Thread(new ReferrerFetchRunnable(this));
        t.start();
    }
}
