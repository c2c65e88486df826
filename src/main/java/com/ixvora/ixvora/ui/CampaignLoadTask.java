/*
 * Runs on a background thread to find a campaign's configuration, then opens a tab. It polls
 * preferences for a written-file flag, reads the widget JSON file and stores the matching campaign
 * in the static ReferralWidget.widgetConfig. If no entry matches or parsing fails, it logs and
 * shows an error toast. Otherwise it calls ReferralWidget.showTab.
 */
package com.ixvora.ixvora.ui;

import com.ixvora.ixvora.campaign.Logger;
import com.ixvora.ixvora.campaign.ManifestReader;
import com.ixvora.ixvora.campaign.PrefsStore;
import com.ixvora.ixvora.util.FileJsonReader;
import com.ixvora.ixvora.util.ResourceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

class CampaignLoadTask implements Runnable {
    final ReferralWidget owner;
    final int campaignId;
    final String tabName;

    CampaignLoadTask(ReferralWidget owner, int campaignId, String tabName) {
        this.owner = owner;
        this.campaignId = campaignId;
        this.tabName = tabName;
    }

    @Override
    public void run() {
        boolean inactive = false;
        PrefsStore prefsStore = new PrefsStore(owner.context);
        int bid = new ManifestReader(owner.context).getBid();
        JSONObject widgetConfig = null;
        JSONArray campaigns = null;
        // Cleared first so that an earlier run's campaign is not reused when this run finds no
        // match.
        ReferralWidget.widgetConfig = null;
        owner.campaignId = campaignId;

        // Wait up to 10 seconds for widget file to be written
        for (int attempt = 0; attempt < 10; attempt++) {
            // The flag is checked once a second for at most 10 attempts, and the file is read as
            // soon as the flag is set.
            boolean flag = prefsStore.getPrefs().getBoolean("WidgetFileWritten", false);
            if (flag) {
                FileJsonReader reader = new FileJsonReader(owner.context);
                // The name is keyed by the ManifestReader bid; for example, bid 42 gives
                // ir_widget_42.txt.
                String fileName = "ir_widget_" + bid + ".txt";
                widgetConfig = reader.readJsonFile(fileName);
                break;
            } else {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    // ignored
                }
            }
        }

        // If the flag never appeared or the read gave null, this block is skipped and inactive
        // stays false. showTab then shows the error toast because widgetConfig is still null.
        if (widgetConfig != null) {
            try {
                campaigns = widgetConfig.getJSONArray("campaigns");

                // Use default campaign if none specified
                if (owner.campaignId == 0 && widgetConfig.has("default_campaign")) {
                    // An id of 0 means none was requested, so default_campaign is used when
                    // present.
                    owner.campaignId = widgetConfig.getInt("default_campaign");
                }

                boolean found = false;
                // An empty array, or an id still 0, leaves found false and marks the campaign
                // inactive.
                if (campaigns.length() > 0 && owner.campaignId != 0) {
                    for (int i = 0; i < campaigns.length(); i++) {
                        JSONObject campaign = campaigns.getJSONObject(i);
                        if (owner.campaignId == campaign.getInt("campaignID")) {
                            ReferralWidget.widgetConfig = campaign;
                            found = true;
                            // Campaign found, no error
                            break;
                        }
                    }
                }
                if (!found) {
                    inactive = true;
                }
            } catch (Exception ex) {
                inactive = true;
                Logger.log(Logger.LogLevel.ERROR, "IR-GP", "Error1 = " + ex, 1);
            }
        }

        if (inactive) {
            Logger.log(Logger.LogLevel.INFO, "IR-GP", "Campaign -> " + owner.campaignId + " is InActive.", 1);
            new ResourceHelper(owner.context).showErrorToast(true);
            return;
        }

        owner.showTab(tabName);
    }
}
