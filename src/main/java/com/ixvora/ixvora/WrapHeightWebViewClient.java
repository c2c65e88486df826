/*
 * When a page finishes loading, switches the listener's WebView to wrap-content height and
 * requests layout, so the view resizes to fit the loaded content.
 */
package com.ixvora.ixvora;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WrapHeightWebViewClient extends WebViewClient {
    final WebViewPreDrawListener preDrawListener;

    WrapHeightWebViewClient(WebViewPreDrawListener preDrawListener) {
        this.preDrawListener = preDrawListener;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        preDrawListener.webView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        preDrawListener.webView.requestLayout();
    }
}
