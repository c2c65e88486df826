/*
 * Shares the referral message to the single app whose package is set below and records the invite
 * under the label as spelled. The text is whatsappText, a newline and the referral link tagged
 * ?r=wa with no trailing space. It is stored in the owner's shareMessage, which every share button
 * overwrites.
 */
package com.ixvora.ixvora.ui;

import android.content.Intent;
import android.view.View;

import com.ixvora.ixvora.IxvoRaApi;

class WhatsAppShareClickListener implements View.OnClickListener {

    final ShareButtonBinder shareHelper;

    WhatsAppShareClickListener(ShareButtonBinder binder) {
        shareHelper = binder;
    }

    @Override
    public void onClick(View view) {
        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
        whatsappIntent.setType("text/plain");
        whatsappIntent.setPackage("com.whatsapp");
        shareHelper.owner.shareMessage = shareHelper.owner.whatsappText + "\n" + shareHelper.owner.referralLink + "?r=wa";
        whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareHelper.owner.shareMessage);
        shareHelper.owner.context.startActivity(Intent.createChooser(whatsappIntent, "Share via"));

        IxvoRaApi.getInstance(shareHelper.owner.context).trackInvite("watsapp");
    }
}
