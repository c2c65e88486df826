/*
 * Decides what the inactive-campaign screen shows, based on the campaignID extra on its intent. A
 * missing or unreadable extra leaves the id at 0. A nonzero id starts InactiveTextFetcher with a
 * MainThreadCampaignCallback that wraps this task. An id of 0, or any exception while starting the
 * fetch, hides the progress bar, shows the error toast and finishes the activity.
 */
package com.ixvora.ixvora.ui;

import android.view.View;

import com.ixvora.ixvora.network.InactiveTextFetcher;
import com.ixvora.ixvora.campaign.Logger;

class CampaignCheckRunnable implements Runnable {

    final IRInActiveCampaign campaign;

    CampaignCheckRunnable(IRInActiveCampaign campaign) {
        this.campaign = campaign;
    }

    @Override
    public void run() {
        // 0 also means "no campaign", so an extra that holds 0 takes the same error path as a
        // missing one.
        int campaignId = 0;
        try {
            if (campaign.getIntent() != null && campaign.getIntent().getExtras() != null) {
                campaignId = campaign.getIntent().getExtras().getInt("campaignID");
            }
        } catch (Exception e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-IAC", "Error1 = " + e, 1);
        }

        Logger.log(Logger.LogLevel.INFO, "IR-IAC", "CampaignID is " + campaignId + " for Inactive Campaign.", 0);
        try {
            if (campaignId != 0) {
                InactiveTextFetcher.getInstance(campaign).fetchInactiveText(campaignId, new MainThreadCampaignCallback(this));
            } else {
                if (campaign.progressBar != null) {
                    campaign.progressBar.setVisibility(View.GONE);
                }
                campaign.resources.showErrorToast(true);
                campaign.finish();
            }
        } catch (Exception e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-IAC", "Error2 = " + e, 0);
            if (campaign.progressBar != null) {
                campaign.progressBar.setVisibility(View.GONE);
            }
            campaign.resources.showErrorToast(true);
            campaign.finish();
        }
    }
}
