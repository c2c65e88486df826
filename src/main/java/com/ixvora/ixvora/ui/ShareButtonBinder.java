/*
 * Runnable that wires each share icon of ShareOptionsView to its click listener and skips any icon
 * that is null, so a layout may leave out channels. Each listener receives this binder and reaches
 * the view through owner.owner, where it reads shareText and referralLink and writes shareMessage.
 */
package com.ixvora.ixvora.ui;

class ShareButtonBinder implements Runnable {

    final ShareOptionsView owner;

    ShareButtonBinder(ShareOptionsView shareOptionsView) {
        this.owner = shareOptionsView;
    }

    @Override
    public void run() {
        // The icon fields are read when run is called, so it must run after they are assigned; any
        // icon still null at that point gets no listener.
        if (owner.whatsappIcon != null)
            owner.whatsappIcon.setOnClickListener(new WhatsAppShareClickListener(this));
        if (owner.gmailIcon != null)
            owner.gmailIcon.setOnClickListener(new GmailShareClickListener(this));
        // The contacts icon is wired to ShareSheetClickListener, which shows a loading dialog
        // instead of sending a share intent.
        if (owner.contactsIcon != null)
            owner.contactsIcon.setOnClickListener(new ShareSheetClickListener(this));
        if (owner.messengerIcon != null)
            owner.messengerIcon.setOnClickListener(new FacebookMessengerShareListener(this));
        if (owner.facebookIcon != null)
            owner.facebookIcon.setOnClickListener(new FacebookShareListener(this));
        if (owner.twitterIcon != null)
            owner.twitterIcon.setOnClickListener(new TwitterShareListener(this));
        if (owner.linkedInIcon != null)
            owner.linkedInIcon.setOnClickListener(new LinkedInShareListener(this));
        if (owner.googlePlusIcon != null)
            owner.googlePlusIcon.setOnClickListener(new GooglePlusShareListener(this));
        if (owner.pinterestIcon != null)
            owner.pinterestIcon.setOnClickListener(new PinterestShareListener(this));
        if (owner.smsIcon != null)
            owner.smsIcon.setOnClickListener(new SmsShareClickListener(this));
        if (owner.telegramIcon != null)
            owner.telegramIcon.setOnClickListener(new TelegramShareClickListener(this));
    }
}
