/*
 * After each page load, resets the share screen's WebView height to wrap content. The layout
 * params are changed in place, so requestLayout is needed for the new height to take effect.
 */
package com.ixvora.ixvora.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

class ResizingWebViewClient extends WebViewClient {

    final WebViewPreDrawListener preDrawListener;

    ResizingWebViewClient(WebViewPreDrawListener listener) {
        preDrawListener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        preDrawListener.loaderTask.screen.webView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        preDrawListener.loaderTask.screen.webView.requestLayout();
        preDrawListener.loaderTask.screen.webView.invalidate();
    }
}
