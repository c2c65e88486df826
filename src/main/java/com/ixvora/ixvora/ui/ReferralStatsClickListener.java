/*
 * On click, refreshes the share screen's statsHtml from the referral_stats JSON cached in
 * preferences and shows it in a WebView inside an AlertDialog with a Close button. The cached
 * object is keyed by campaign id as a string, so a ShareScreen.campaignId of 7 selects the value
 * under "7". When nothing is cached or the JSON cannot be parsed, statsHtml keeps its previous
 * value and the dialog still opens.
 */
package com.ixvora.ixvora.ui;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ixvora.ixvora.campaign.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class ReferralStatsClickListener implements View.OnClickListener {

    final ShareButtonsSetupTask owner;

    ReferralStatsClickListener(ShareButtonsSetupTask task) {
        owner = task;
    }

    @Override
    public void onClick(View view) {
        try {
            String statsStr = owner.owner.screen.prefStore.getPrefs().getString("referral_stats", null);
            if (statsStr != null) {
                JSONObject mainObj = new JSONObject(statsStr);
                // getString throws when the campaign key is missing. The catch keeps the earlier
                // statsHtml, so the dialog shows whatever was cached before.
                String campaignIdData = mainObj.getString(String.valueOf(ShareScreen.campaignId));
                if (campaignIdData != null) {
                    owner.owner.screen.statsHtml = campaignIdData;
                }
            }
        } catch (JSONException jsonE) {
            Logger.log(Logger.LogLevel.ERROR, "IR-SS", "Error4 = " + jsonE, 1);
        }

        // The WebView is centred in a RelativeLayout with its scroll bars turned off.
        RelativeLayout dialogContainer = new RelativeLayout(owner.owner.screen.context);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        WebView statsWebView = new WebView(owner.owner.screen);
        statsWebView.loadDataWithBaseURL(null, owner.owner.screen.statsHtml, "text/html", "UTF-8", null);
        statsWebView.setVerticalScrollBarEnabled(false);
        statsWebView.setHorizontalScrollBarEnabled(false);
        dialogContainer.addView(statsWebView, containerParams);
        // A new dialog is built on every click, and no reference to it is kept after show.
        new AlertDialog.Builder(owner.owner.screen).setView(dialogContainer).setPositiveButton("Close", new NoOpDialogListener(this)).create().show();
    }
}
