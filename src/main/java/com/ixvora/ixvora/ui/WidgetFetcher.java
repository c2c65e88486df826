/*
 * Holds the context, preference store and latest thank-you message that ThankYouPoller reads and
 * writes; fetchThankYouMessage starts that poller on a new thread and returns at once.
 */
package com.ixvora.ixvora.ui;

import android.content.Context;

import com.ixvora.ixvora.campaign.PrefsStore;

public class WidgetFetcher {
    Context context;
    PrefsStore preferences;
    String thankYouMessage = "";

    public WidgetFetcher(Context context) {
        this.context = context;
        preferences = new PrefsStore(context);
    }

    public void fetchThankYouMessage() {
        Thread thread = new Thread(new ThankYouPoller(this));
        thread.start();
    }
}
