package com.ixvora.ixvora.ui;

import android.content.Intent;
import android.view.View;

import com.ixvora.ixvora.IxvoRaApi;

class GmailShareClickListener implements View.OnClickListener {

    final ShareButtonBinder owner;

    GmailShareClickListener(ShareButtonBinder binder) {
        this.owner = binder;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.google.android.gm");
        // The link gets ?r=email appended, so .../x becomes .../x?r=email. shareMessage is
        // overwritten on every click.
        owner.owner.shareMessage = owner.owner.inviteMailText + "\n" + owner.owner.referralLink + "?r=email";
        intent.putExtra(Intent.EXTRA_SUBJECT, owner.owner.shareSubject);
        intent.putExtra(Intent.EXTRA_TEXT, owner.owner.shareMessage);
        owner.owner.context.startActivity(Intent.createChooser(intent, "Share via"));
        // The invite is counted once the chooser opens, whether or not anything is sent.
        IxvoRaApi.getInstance(owner.owner.context).trackInvite("email");
    }
}
