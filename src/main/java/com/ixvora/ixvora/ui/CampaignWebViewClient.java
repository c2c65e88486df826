/*
 * Hides the inactive-campaign progress bar when a page in its WebView finishes loading. The
 * visibility check leaves a bar that is already hidden untouched.
 */
package com.ixvora.ixvora.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class CampaignWebViewClient extends WebViewClient {

    final IRInActiveCampaign campaign;

    CampaignWebViewClient(IRInActiveCampaign campaign) {
        this.campaign = campaign;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (campaign.progressBar != null && campaign.progressBar.getVisibility() == View.VISIBLE) {
            campaign.progressBar.setVisibility(View.GONE);
        }
    }
}
