/*
 * Posted to the main thread by ReferralWidget.showDialog, it shows the terms or how-it-works HTML
 * in a WebView inside an alert dialog with a localized Close button.
 */
package com.ixvora.ixvora.ui;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ixvora.ixvora.util.ResourceHelper;

class WidgetDialogTask implements Runnable {
    final ReferralWidget widget;
    final String html;

    WidgetDialogTask(ReferralWidget widget, String html) {
        this.widget = widget;
        this.html = html;
    }

    @Override
    public void run() {
        // Create layout to hold WebView
        RelativeLayout container = new RelativeLayout(widget.context);
        // Full width and content height, centered in the container.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // Configure WebView
        WebView webView = new WebView(widget.context);
        // A null base URL loads the HTML as given; JavaScript is enabled and scrollbars are hidden
        // for this content.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        container.addView(webView, layoutParams);

        // Get localized button text
        ResourceHelper resources = new ResourceHelper(widget.context);
        // The locale is applied before reading the label so it is localized; "Close" is the
        // fallback value.
        resources.applyCustomLocale();
        String closeText = resources.getStringOrDefault("ir_alert_close_text", "Close");

        // Create and show dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(widget.context);
        builder.setView(container)
                .setPositiveButton(closeText, new WidgetCloseListener(this));

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
