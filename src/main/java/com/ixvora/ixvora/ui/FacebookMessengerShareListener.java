/*
 * Shares the referral text through Facebook Messenger. It builds a text/plain send intent limited
 * to that app's package, stores the message in the view's shareMessage, launches it through a
 * "Share via" chooser and records a fbMessage invite.
 */
package com.ixvora.ixvora.ui;

import android.content.Intent;
import android.view.View;

import com.ixvora.ixvora.IxvoRaApi;

class FacebookMessengerShareListener implements View.OnClickListener {

    final ShareButtonBinder owner;

    FacebookMessengerShareListener(ShareButtonBinder binder) {
        this.owner = binder;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        intent.setPackage("com.facebook.orca");
        // For example, shareText "Join" and referralLink "L" give "Join", a line break, then
        // "L?r=fb".
        owner.owner.shareMessage = owner.owner.shareText + "\n" + owner.owner.referralLink + "?r=fb";
        intent.putExtra(Intent.EXTRA_TEXT, owner.owner.shareMessage);
        owner.owner.context.startActivity(Intent.createChooser(intent, "Share via"));
        IxvoRaApi.getInstance(owner.owner.context).trackInvite("fbMessage");
    }
}
