package com.ixvora.ixvora.ui;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * Click-listener for the how-it-works link in CampaignLogin Activity
 */
class PrivacyClickListener implements View.OnClickListener {

    final SetupClickListenersTask holder;

    PrivacyClickListener(SetupClickListenersTask theRightHolder) {
        holder = theRightHolder;
    }

    @Override
    public void onClick(View view) {
        RelativeLayout parent = new RelativeLayout(holder.task.login);
        RelativeLayout.LayoutParams parentLp = new RelativeLayout
                .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        parentLp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        WebView termsView = new WebView(holder.task.login);
        // howItWorksUrl is loaded as HTML content, not navigated to as a link.
        termsView.loadDataWithBaseURL(null, holder.task.login.howItWorksUrl, "text/html", "utf-8", null);
        parent.addView(termsView, parentLp);

        AlertDialog dialog = new AlertDialog.Builder(holder.task.login)
                .setView(parent)
                .setPositiveButton("Close", new PrivacyDismissListener(this)).create();
        dialog.show();
    }
}
