/*
 * Runs on the main thread to show the referral link and redraw the layout. The WebView is redrawn
 * only when the content for the current layout type exists, and the screen's dialog is dismissed
 * last.
 */
package com.ixvora.ixvora.ui;

class RefreshViewTask implements Runnable {

    final ShareScreen screen;

    RefreshViewTask(ShareScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        screen.referralLinkView.setText(screen.referralLink);
        screen.referralLinkView.invalidate();
        screen.rootLayout.invalidate();
        if (screen.layoutType == 1) {
            if (screen.webView != null && screen.htmlContent != null)
                screen.webView.invalidate();
        } else {
            if (screen.webView != null && screen.descriptionHtml != null)
                screen.webView.invalidate();
        }
        screen.dialog.dismiss();
    }
}
