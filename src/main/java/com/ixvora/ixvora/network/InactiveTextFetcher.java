/*
 * Starts a background fetch of a campaign's inactive text. getInstance stores the context
 * statically for InactiveTextTask to read, and each fetch runs that task on a new thread, which
 * then calls the callback.
 */
package com.ixvora.ixvora.network;

import android.content.Context;

public class InactiveTextFetcher {

    static Context context;
    public interface InactiveTextCallback{
        void onInactiveText(String string);
    }

    public static InactiveTextFetcher getInstance(Context ctx) {
        context = ctx;
        return new InactiveTextFetcher();
    }

    public void fetchInactiveText(int campaignId, InactiveTextCallback callback) {
        new Thread(new InactiveTextTask(this, campaignId, callback)).start();

    }
}
