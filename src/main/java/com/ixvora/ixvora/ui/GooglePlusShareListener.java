/*
 * Shares the referral text through the Google+ app. It uses a text/plain send intent bound to that
 * package, stores the message in shareMessage, launches a "Share via" chooser and records a gShare
 * invite.
 */
package com.ixvora.ixvora.ui;

import android.content.Intent;
import android.view.View;

import com.ixvora.ixvora.IxvoRaApi;

class GooglePlusShareListener implements View.OnClickListener {

    final ShareButtonBinder owner;

    GooglePlusShareListener(ShareButtonBinder binder) {
        this.owner = binder;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.google.android.apps.plus");
        // Unlike the other channels, no r parameter is added; the link is followed by a single
        // space.
        owner.owner.shareMessage = owner.owner.shareText + "\n" + owner.owner.referralLink + " ";
        intent.putExtra(Intent.EXTRA_TEXT, owner.owner.shareMessage);
        owner.owner.context.startActivity(Intent.createChooser(intent, "Share via"));
        IxvoRaApi.getInstance(owner.owner.context).trackInvite("gShare");
    }
}
