/*
 * Shares the referral text through the LinkedIn app. It uses a text/plain send intent bound to
 * that package, stores the message in shareMessage, launches a "Share via" chooser and records a
 * linkedin invite.
 */
package com.ixvora.ixvora.ui;

import android.content.Intent;
import android.view.View;

import com.ixvora.ixvora.IxvoRaApi;

class LinkedInShareListener implements View.OnClickListener {

    final ShareButtonBinder owner;

    LinkedInShareListener(ShareButtonBinder binder) {
        this.owner = binder;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.linkedin.android");
        owner.owner.shareMessage = owner.owner.shareText + "\n" + owner.owner.referralLink + "?r=li";
        intent.putExtra(Intent.EXTRA_TEXT, owner.owner.shareMessage);
        owner.owner.context.startActivity(Intent.createChooser(intent, "Share via"));
        // The invite is recorded right after the chooser is launched, whether or not the user
        // finishes sharing.
        IxvoRaApi.getInstance(owner.owner.context).trackInvite("linkedin");
    }
}
