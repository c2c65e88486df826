/*
 * Records an invite through IxvoRaApi.trackInvite("referral_link_invites_app") and logs the copied
 * text whenever the primary clip changes to text equal to the screen's referral link.
 */
package com.ixvora.ixvora.ui;

import android.content.ClipboardManager;

import com.ixvora.ixvora.IxvoRaApi;
import com.ixvora.ixvora.campaign.Logger;

class ClipboardChangeListener implements ClipboardManager.OnPrimaryClipChangedListener {
    final ClipboardManager clipboard;
    final ShareButtonsSetupTask owner;

    ClipboardChangeListener(ShareButtonsSetupTask owner, ClipboardManager clipboard) {
        this.owner = owner;
        this.clipboard = clipboard;
    }

    @Override // android.content.ClipboardManager.OnPrimaryClipChangedListener
    public void onPrimaryClipChanged() {
        // Concatenating with "" turns a null clip text into the string "null", so equals never
        // receives null.
        String clip = this.clipboard.getText() + "";
        if (clip.equals(this.owner.owner.screen.referralLink)) {
            Logger.log(Logger.LogLevel.INFO, "IR-SS", "Clipboard changed to: " + this.clipboard.getText(), 2);
            IxvoRaApi.getInstance(this.owner.owner.screen.context).trackInvite("referral_link_invites_app");
        }
    }
}
