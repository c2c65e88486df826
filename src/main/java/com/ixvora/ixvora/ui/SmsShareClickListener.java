/*
 * Shares the referral message through the device's default SMS app and records an sms invite. The
 * message is shareText, a newline and the referral link tagged ?r=sms with a trailing space: "Join
 * me" and link L give "Join me\nL?r=sms ". It is kept in the owner's shareMessage, which each
 * share button overwrites.
 */
package com.ixvora.ixvora.ui;

import android.content.Intent;
import android.provider.Telephony;
import android.view.View;

import com.ixvora.ixvora.IxvoRaApi;

class SmsShareClickListener implements View.OnClickListener {

    final ShareButtonBinder shareHelper;

    SmsShareClickListener(ShareButtonBinder binder) {
        shareHelper = binder;
    }

    @Override
    public void onClick(View view) {
        String defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(shareHelper.owner.context.getApplicationContext());
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // A null default package leaves the intent open to any app that handles plain-text
        // sharing.
        sendIntent.setPackage(defaultSmsApp);
        shareHelper.owner.shareMessage = shareHelper.owner.shareText + "\n" + shareHelper.owner.referralLink + "?r=sms ";
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareHelper.owner.shareMessage);
        shareHelper.owner.context.startActivity(Intent.createChooser(sendIntent, "Share via"));

        IxvoRaApi.getInstance(shareHelper.owner.context).trackInvite("sms");
    }
}
