/*
 * Shares the referral message to the single app whose package is set below and records the invite
 * under its own label. The text is whatsappText, a newline and the referral link tagged ?r=tl with
 * a trailing space. It is stored in the owner's shareMessage, which every share button overwrites.
 */
package com.ixvora.ixvora.ui;

import android.content.Intent;
import android.view.View;

import com.ixvora.ixvora.IxvoRaApi;

class TelegramShareClickListener implements View.OnClickListener {

    final ShareButtonBinder shareHelper;

    TelegramShareClickListener(ShareButtonBinder binder) {
        shareHelper = binder;
    }

    @Override
    public void onClick(View view) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.setPackage("org.telegram.messenger");
        shareHelper.owner.shareMessage = shareHelper.owner.whatsappText + "\n" + shareHelper.owner.referralLink + "?r=tl ";
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareHelper.owner.shareMessage);
        shareHelper.owner.context.startActivity(Intent.createChooser(sendIntent, "Share via"));

        IxvoRaApi.getInstance(shareHelper.owner.context).trackInvite("telegram");
    }
}
