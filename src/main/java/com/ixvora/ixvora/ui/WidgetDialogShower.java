/*
 * Builds and shows, on the main thread, an alert dialog whose body is a WebView rendering the
 * thank-you HTML found by ThankYouPoller, with a localized Close button.
 */
package com.ixvora.ixvora.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ixvora.ixvora.util.ResourceHelper;

class WidgetDialogShower implements Runnable {
    final ThankYouPoller host;

    WidgetDialogShower(ThankYouPoller host) {
        this.host = host;
    }

    @Override
    public void run() {
        // Null means polling found nothing, so no dialog is shown.
        if (host.fetcher.thankYouMessage == null) return;

        // The fetcher's context must be an Activity or this cast throws; a finishing activity is
        // skipped so that no dialog is opened on a window that is going away.
        Activity activity = (Activity) host.fetcher.context;
        if (activity.isFinishing()) return;

        // Build dialog
        RelativeLayout container = new RelativeLayout(host.fetcher.context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        WebView webView = new WebView(host.fetcher.context);
        webView.loadDataWithBaseURL(null, host.fetcher.thankYouMessage, "text/html", "UTF-8", null);
        container.addView(webView, layoutParams);

        // Get localized button text
        ResourceHelper resources = new ResourceHelper(host.fetcher.context);
        // The custom locale is applied before the lookup so the button label follows it; "Close"
        // is the fallback text.
        resources.applyCustomLocale();
        String closeText = resources.getStringOrDefault("ir_alert_close_text", "Close");

        // Create and show dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(host.fetcher.context);
        builder.setView(container)
                .setPositiveButton(closeText, new DialogCloseListener(this));

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
