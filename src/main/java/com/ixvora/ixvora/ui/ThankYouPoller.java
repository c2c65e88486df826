/*
 * Background job that waits for a thank-you message in preferences and removes it so it is shown
 * once. It then posts WidgetDialogShower to the main thread, found or not.
 */
package com.ixvora.ixvora.ui;

import android.os.Handler;

import com.ixvora.ixvora.campaign.Logger;

class ThankYouPoller implements Runnable {
    final WidgetFetcher fetcher;

    ThankYouPoller(WidgetFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void run() {
        // Wait up to 3 seconds for thank you message to become available
        for (int attempt = 0; attempt < 3; attempt++) {
            // Reads at most 3 times, sleeping 1 second after each miss including the last, so a
            // full miss takes about 3 seconds.
            fetcher.thankYouMessage = fetcher.preferences.getPrefs().getString("thankYouMessage", null);
            if (fetcher.thankYouMessage != null) {
                fetcher.preferences.remove("thankYouMessage");
                break;
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                Logger.log(Logger.LogLevel.ERROR, "IR-WMA", "Error1 = " + e, 1);
            }
        }

        // Show dialog on UI thread
        Handler handler = new Handler(fetcher.context.getMainLooper());
        handler.post(new WidgetDialogShower(this));
    }
}
