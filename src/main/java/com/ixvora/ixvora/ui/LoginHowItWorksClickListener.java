/*
 * Shows the how-it-works HTML in a dialog when its link is tapped. A WebView, full width and
 * wrapping its height, is centered in a new RelativeLayout that becomes the dialog's view. The
 * Close button's listener does nothing itself, because AlertDialog dismisses on a button press.
 * The HTML is read from the login screen each time, so every tap builds a fresh view and dialog.
 */
package com.ixvora.ixvora.ui;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * Click-listener for the how-it-works link in CampaignLogin Activity
 */
class LoginHowItWorksClickListener implements View.OnClickListener {

    final SetupClickListenersTask holder;

    LoginHowItWorksClickListener(SetupClickListenersTask task) {
        holder = task;
    }

    @Override
    public void onClick(View view) {
        RelativeLayout parent = new RelativeLayout(holder.task.login);
        RelativeLayout.LayoutParams parentLp = new RelativeLayout
                .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        parentLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        WebView howItWorksView = new WebView(holder.task.login);
        howItWorksView.loadDataWithBaseURL(null, holder.task.login.howItWorksHtml, "text/html", "utf-8", null);
        parent.addView(howItWorksView, parentLp);

        AlertDialog dialog = new AlertDialog.Builder(holder.task.login)
                .setView(parent)
                .setPositiveButton("Close", new LoginHowItWorksDismissListener(this)).create();
        dialog.show();
    }
}
