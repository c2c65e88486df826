/*
 * WebViewClient that, once a page finishes loading, resets the holder's WebView height to
 * WRAP_CONTENT and requests layout, so the view resizes to fit its content.
 */
package com.ixvora.ixvora.ui;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class LoginResizingWebViewClient extends WebViewClient {

    final WebViewSizeListener holder;

    LoginResizingWebViewClient(WebViewSizeListener listener) {
        this.holder = listener;
    }

    @Override
    public void onPageFinished(WebView view, final String url) {
        holder.webView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.webView.requestLayout();
    }
}
