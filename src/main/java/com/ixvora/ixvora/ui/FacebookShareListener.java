/*
 * Shares the referral text through the Facebook app. It uses a text/plain send intent bound to
 * that package, stores the message in shareMessage, launches a "Share via" chooser and records an
 * fbShare invite.
 */
package com.ixvora.ixvora.ui;

import android.content.Intent;
import android.view.View;

import com.ixvora.ixvora.IxvoRaApi;

class FacebookShareListener implements View.OnClickListener {

    final ShareButtonBinder owner;

    FacebookShareListener(ShareButtonBinder binder) {
        this.owner = binder;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.facebook.katana");
        // This uses the same ?r=fb suffix as the Messenger share; only the trackInvite label tells
        // the two apart.
        owner.owner.shareMessage = owner.owner.shareText + "\n" + owner.owner.referralLink + "?r=fb";
        intent.putExtra(Intent.EXTRA_TEXT, owner.owner.shareMessage);
        owner.owner.context.startActivity(Intent.createChooser(intent, "Share via"));
        IxvoRaApi.getInstance(owner.owner.context).trackInvite("fbShare");
    }
}
