package com.ixvora.ixvora.ui;

class HtmlLoaderTask implements Runnable {

    final ShareScreen screen;

    HtmlLoaderTask(ShareScreen theRightScreen) {
        screen = theRightScreen;
    }

    @Override
    public void run() {
        // Layout type 1 loads inline HTML. Any other type passes htmlUrl as page data, not as an
        // address to fetch.
        if (screen.layoutType == 1)
            screen.webView.loadDataWithBaseURL(null, screen.htmlContent, "text/html", "UTF-8", null);
        else
            screen.webView.loadDataWithBaseURL(null, screen.htmlUrl, "text/html", "UTF-8", null);

        screen.webView.reload();
        // Resizing waits for the pre-draw listener, which needs the WebView to be measured first.
        screen.webView.getViewTreeObserver().addOnPreDrawListener(new WebViewPreDrawListener(this));
        screen.webView.invalidate();
    }
}
