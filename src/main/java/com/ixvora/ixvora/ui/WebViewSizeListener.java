/*
 * Pre-draw listener that waits until the WebView has a nonzero measured height, then installs
 * LoginResizingWebViewClient and unregisters itself, so the client is set only once.
 */
package com.ixvora.ixvora.ui;

import android.view.ViewTreeObserver;
import android.webkit.WebView;

class WebViewSizeListener implements ViewTreeObserver.OnPreDrawListener {

    final CampaignLogin login;
    final WebView webView;

    WebViewSizeListener(CampaignLogin campaignLogin, WebView webView) {
        this.login = campaignLogin;
        this.webView = webView;
    }

    @Override
    public boolean onPreDraw() {
        // While the height is still 0, the listener stays registered and checks again before the
        // next draw.
        if (webView.getMeasuredHeight() != 0) {
            webView.setWebViewClient(new LoginResizingWebViewClient(this));
            webView.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        // Returning true lets each draw pass go on.
        return true;
    }
}
