/*
 * Public entry point for showing a campaign's terms or how-it-works text in a dialog. fetchWidget
 * checks connectivity and starts a CampaignLoadTask thread, which fills widgetConfig and calls
 * showTab on that same thread. showTab picks the tab's text and posts a WidgetDialogTask to the
 * main looper.
 */
package com.ixvora.ixvora.ui;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.ixvora.ixvora.campaign.Logger;
import com.ixvora.ixvora.campaign.NetworkUtils;
import com.ixvora.ixvora.util.ResourceHelper;

import org.json.JSONObject;

public class ReferralWidget {
    private String tncText = "";
    private String howItWorksText = "";
    /**
     * Static, so one value is shared by all instances; each CampaignLoadTask clears it, then sets
     * it to the matched campaign.
     */
    static JSONObject widgetConfig;
    Context context;
    int campaignId;

    public ReferralWidget(Context context) {
        this.context = context;
    }

    public void fetchWidget(String tabName, int campaignId) {
        NetworkUtils networkUtils = NetworkUtils.init(context);
        if (networkUtils.isNetworkConnected()) {
            Thread thread = new Thread(new CampaignLoadTask(this, campaignId, tabName));
            thread.start();
        } else {
            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    final void showTab(String tabName) {
        try {
            if (widgetConfig != null && widgetConfig.length() > 0) {
                if (widgetConfig.has("tnc")) {
                    // These texts persist on the instance, so a key missing from this campaign
                    // leaves the value from an earlier call, which starts out empty.
                    tncText = widgetConfig.getString("tnc");
                }
                if (widgetConfig.has("howItWorks")) {
                    howItWorksText = widgetConfig.getString("howItWorks");
                }

                // Tab names are matched case-insensitively against fixed aliases; for example,
                // "TermsAndConditions" becomes "termsandconditions" and opens the terms. An
                // unmatched name shows nothing, and a null name throws and is logged below.
                String normalizedTab = tabName.toLowerCase();
                if (normalizedTab.equals("tnc")
                        || normalizedTab.equals("termsandconditions")
                        || normalizedTab.equals("terms&conditions")
                        || normalizedTab.equals("terms&condition")
                        || normalizedTab.equals("termsandcondition")) {
                    showDialog(tncText);
                } else if (normalizedTab.equals("hiw")
                        || normalizedTab.equals("howitworks")
                        || normalizedTab.equals("howitwork")) {
                    showDialog(howItWorksText);
                }
            } else {
                new ResourceHelper(context).showErrorToast(true);
            }
        } catch (Exception ex) {
            Logger.log(Logger.LogLevel.ERROR, "IR-GP", "Error2 = " + ex, 1);
        }
    }

    private void showDialog(String html) {
        // showTab runs on the worker thread, so the dialog is posted to the main looper, where
        // views may be built.
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new WidgetDialogTask(this, html));
    }
}
