/*
 * Shares the referral text through the Pinterest app. It uses a text/plain send intent bound to
 * that package, stores the message in shareMessage, launches a "Share via" chooser and records a
 * pinterest invite.
 */
package com.ixvora.ixvora.ui;

import android.content.Intent;
import android.view.View;

import com.ixvora.ixvora.IxvoRaApi;

class PinterestShareListener implements View.OnClickListener {

    final ShareButtonBinder owner;

    PinterestShareListener(ShareButtonBinder binder) {
        this.owner = binder;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.pinterest");
        // For example, shareText "Join" and referralLink "L" give "Join", a line break, then
        // "L?r=pi".
        owner.owner.shareMessage = owner.owner.shareText + "\n" + owner.owner.referralLink + "?r=pi";
        intent.putExtra(Intent.EXTRA_TEXT, owner.owner.shareMessage);
        owner.owner.context.startActivity(Intent.createChooser(intent, "Share via"));
        IxvoRaApi.getInstance(owner.owner.context).trackInvite("pinterest");
    }
}
