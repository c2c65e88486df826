package com.ixvora.ixvora;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
    final ReferralSdk owner;
    final int campaignId;

    DialogClickListener(ReferralSdk owner, int campaignId) {
        this.owner = owner;
        this.campaignId = campaignId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The campaign id is fixed when the listener is created. The `which` argument is ignored, so
        // every button opens the same campaign.
        owner.openCampaign(campaignId);
    }
}
