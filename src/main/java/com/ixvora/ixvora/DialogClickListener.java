package com.ixvora.ixvora;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
    final ReferralSdk owner;
    final int position;

    DialogClickListener(ReferralSdk owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The position is fixed when the listener is created. The `which` argument is ignored, so
        // every button opens the same campaign.
        owner.openCampaign(position);
    }
}
