/*
 * Starts ThankYouMessageTask on a new thread, and that task, not the constructor, fills in message
 * and referrer.
 */
package com.ixvora.ixvora.network;

import android.content.Context;

public class ThankYouMessageFetcher {

    Context context;
    String message, referrer;

    public ThankYouMessageFetcher(Context ctx) {
        context = ctx;
    }

    public void startFetch() {
        new Thread(new ThankYouMessageTask(this)).start();
    }
}
