package com.ixvora.ixvora.ui;

import android.content.Intent;
import android.view.View;

import com.ixvora.ixvora.IxvoRaApi;

class TelegramShareClickListener implements View.OnClickListener {

    final ShareHelper shareHelper;

    TelegramShareClickListener(ShareHelper theRightHelper) {
        shareHelper = theRightHelper;
    }

    @Override
    public void onClick(View view) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The share is limited to the Telegram package, and it uses whatsappText instead of
        // shareText.
        sendIntent.setPackage("org.telegram.messenger");
        shareHelper.options.shareMessage = shareHelper.options.whatsappText + "\n" + shareHelper.options.shareLink + "?r=tl ";
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareHelper.options.shareMessage);
        shareHelper.options.context.startActivity(Intent.createChooser(sendIntent, "Share via"));

        IxvoRaApi.getInstance(shareHelper.options.context).trackInvite("telegram");
    }
}
