package com.ixvora.ixvora.ui;

import android.view.ViewTreeObserver;

/**
 * Once the WebView has been measured, installs a client that resets
 * its height to wrap content when a page finishes loading.
 */

class WebViewPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final HtmlLoaderTask loaderTask;

    WebViewPreDrawListener(HtmlLoaderTask task) {
        loaderTask = task;
    }

    /**
     * Returning false cancels each draw pass until the WebView has a non-zero measured height.
     */
    @Override
    public boolean onPreDraw() {
        if (loaderTask.screen.webView.getMeasuredHeight() != 0) {
            // The client is installed only after measurement, and the listener then removes itself
            // so this runs once.
            loaderTask.screen.webView.setWebViewClient(new ResizingWebViewClient(this));
            loaderTask.screen.webView.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        return false;
    }
}
