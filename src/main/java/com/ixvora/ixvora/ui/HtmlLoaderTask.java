package com.ixvora.ixvora.ui;

class HtmlLoaderTask implements Runnable {

    final ShareScreen screen;

    HtmlLoaderTask(ShareScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        // Layout type 1 loads the HTML built from the description's parts; any other type loads the
        // description HTML as given.
        if (screen.layoutType == 1)
            screen.webView.loadDataWithBaseURL(null, screen.htmlContent, "text/html", "UTF-8", null);
        else
            screen.webView.loadDataWithBaseURL(null, screen.descriptionHtml, "text/html", "UTF-8", null);

        screen.webView.reload();
        // Resizing waits for the pre-draw listener, which needs the WebView to be measured first.
        screen.webView.getViewTreeObserver().addOnPreDrawListener(new WebViewPreDrawListener(this));
        screen.webView.invalidate();
    }
}
