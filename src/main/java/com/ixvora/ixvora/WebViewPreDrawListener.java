/*
 * Waits until layout gives the WebView a non-zero measured height, then installs
 * WrapHeightWebViewClient and unregisters itself.
 */
package com.ixvora.ixvora;

import android.view.ViewTreeObserver;
import android.webkit.WebView;

class WebViewPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final WebView webView;
    final ReferralSdk owner;

    WebViewPreDrawListener(ReferralSdk owner, WebView webView) {
        this.owner = owner;
        this.webView = webView;
    }

    @Override
    public boolean onPreDraw() {
        int height = webView.getMeasuredHeight();
        if (height == 0) {
            // Returning false cancels this frame's draw, so the view is not drawn until it has
            // been measured.
            return false;
        }
        webView.setWebViewClient(new WrapHeightWebViewClient(this));
        webView.getViewTreeObserver().removeOnPreDrawListener(this);
        // The draw is also cancelled on the frame where setup happens.
        return false;
    }
}
