/*
 * Shows the terms HTML in a dialog when the terms link is tapped. A WebView, full width and
 * wrapping its height, is centered in a new RelativeLayout that becomes the dialog's view. Closing
 * relies on AlertDialog dismissing on a button press, since the Close listener does nothing. Each
 * tap builds a fresh view and dialog from the login's termsHtml.
 */
package com.ixvora.ixvora.ui;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * Click-listener for the terms link in CampaignLogin Activity
 */
class LoginTermsClickListener implements View.OnClickListener {

    final SetupClickListenersTask holder;

    LoginTermsClickListener(SetupClickListenersTask task) {
        holder = task;
    }

    @Override
    public void onClick(View view) {
        RelativeLayout parent = new RelativeLayout(holder.task.login);
        RelativeLayout.LayoutParams parentLp = new RelativeLayout
                .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        parentLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        WebView termsView = new WebView(holder.task.login);
        termsView.loadDataWithBaseURL(null, holder.task.login.termsHtml, "text/html", "UTF-8", null);
        parent.addView(termsView, parentLp);
        AlertDialog dialog = new AlertDialog.Builder(holder.task.login)
                .setView(parent)
                .setPositiveButton("Close", new TermsDismissListener(this)).create();
        dialog.show();
    }
}
