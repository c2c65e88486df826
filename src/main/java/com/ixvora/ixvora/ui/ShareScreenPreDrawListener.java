/*
 * Waits until the screen's WebView has a nonzero measured height, then installs a
 * PageFinishedWebViewClient and unregisters itself, so the client is set at most once.
 */
package com.ixvora.ixvora.ui;

import android.view.ViewTreeObserver;

class ShareScreenPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final ShareScreen screen;

    ShareScreenPreDrawListener(ShareScreen screen) {
        this.screen = screen;
    }

    @Override // android.view.ViewTreeObserver.OnPreDrawListener
    public boolean onPreDraw() {
        // A height of 0 means the view is not measured yet, so the check repeats on the next draw
        // pass.
        if (this.screen.webView.getMeasuredHeight() != 0) {
            this.screen.webView.setWebViewClient(new PageFinishedWebViewClient(this));
            ViewTreeObserver webTreeObserver = this.screen.webView.getViewTreeObserver();
            webTreeObserver.removeOnPreDrawListener(this);
            return true;
        }
        // Returning true lets each draw pass go on while the listener waits.
        return true;
    }
}
