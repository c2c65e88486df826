/*
 * Receives the inactive text from InactiveTextFetcher and reposts it, wrapped in
 * CampaignResultRunnable, to the main looper. The text reaches the main thread whichever thread
 * the fetcher calls back on.
 */
package com.ixvora.ixvora.ui;

import android.os.Handler;
import android.os.Looper;

import com.ixvora.ixvora.network.InactiveTextFetcher;

class MainThreadCampaignCallback implements InactiveTextFetcher.InactiveTextCallback {

    final CampaignCheckRunnable campaignTask;

    MainThreadCampaignCallback(CampaignCheckRunnable task) {
        this.campaignTask = task;
    }

    @Override
    public void onInactiveText(String text) {
        // Deliver the result on the main thread
        new Handler(Looper.getMainLooper()).post(new CampaignResultRunnable(this, text));
    }
}
