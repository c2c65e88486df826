/*
 * Handles the text result of a campaign request. An empty or null message, or the literal text
 * "null", hides the progress bar, shows an error toast and finishes the campaign screen. Any other
 * text is loaded as HTML.
 */
package com.ixvora.ixvora.ui;

import android.view.View;

// Runnable that either loads HTML or shows error
class CampaignResultRunnable implements Runnable {
    final MainThreadCampaignCallback host;
    final String message;

    CampaignResultRunnable(MainThreadCampaignCallback host, String str) {
        this.host = host;
        this.message = str;
    }

    @Override
    public void run() {
        if (this.message == null || this.message.isEmpty() || this.message.equals("null")) {
            if (this.host.campaignTask.campaign.progressBar != null) {
                this.host.campaignTask.campaign.progressBar.setVisibility(View.GONE);
            }
            this.host.campaignTask.campaign.resources.showErrorToast(false);
            this.host.campaignTask.campaign.finish();
            return;
        }
        this.host.campaignTask.campaign.loadHtmlContent(this.message);
    }
}
