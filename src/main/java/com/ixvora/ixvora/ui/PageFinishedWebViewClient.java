package com.ixvora.ixvora.ui;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Once the page finishes loading, resets the WebView height to WRAP_CONTENT so the view fits
 * its content.
 */
class PageFinishedWebViewClient extends WebViewClient {
    final ShareScreenPreDrawListener owner;

    PageFinishedWebViewClient(ShareScreenPreDrawListener owner) {
        this.owner = owner;
    }

    @Override // android.webkit.WebViewClient
    public void onPageFinished(WebView view, String url) {
        this.owner.screen.webView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.owner.screen.webView.requestLayout();
    }
}
