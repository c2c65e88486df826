/*
 * On each click it builds a new WebView holding the screen's termsHtml, centres it full-width in a
 * RelativeLayout and shows it in an AlertDialog whose Close button uses CloseTermsDialogListener.
 * ShareButtonsSetupTask attaches this listener only when that HTML is non-empty.
 */
package com.ixvora.ixvora.ui;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * Shows the campaign's terms HTML in a dialog.
 */
class TermsClickListener implements View.OnClickListener {
    final ShareButtonsSetupTask owner;

    TermsClickListener(ShareButtonsSetupTask owner) {
        this.owner = owner;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        RelativeLayout container = new RelativeLayout(this.owner.owner.screen.context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        WebView wv = new WebView(this.owner.owner.screen);
        // A null base URL loads the HTML with about:blank as its origin.
        wv.loadDataWithBaseURL(null, this.owner.owner.screen.termsHtml, "text/html", "UTF-8", null);
        wv.setVerticalScrollBarEnabled(false);
        wv.setHorizontalScrollBarEnabled(false);
        container.addView(wv, params);
        // The builder takes the screen activity itself, which a dialog needs as its window
        // context.
        AlertDialog alertDialog = new AlertDialog.Builder(this.owner.owner.screen).setView(container).setPositiveButton("Close", new CloseTermsDialogListener(this)).create();
        alertDialog.show();
    }
}
