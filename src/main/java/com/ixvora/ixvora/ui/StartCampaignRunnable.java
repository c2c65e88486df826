/*
 * Switches from the share screen to IRInActiveCampaign, passing ShareScreen.campaignId under the
 * campaignID key that CampaignCheckRunnable reads. It then finishes the share screen, so the share
 * screen leaves the back stack.
 */
package com.ixvora.ixvora.ui;

import android.content.Intent;

class StartCampaignRunnable implements Runnable {

    final CampaignLoader holder;

    StartCampaignRunnable(CampaignLoader loader) {
        holder = loader;
    }

    @Override
    public void run() {
        Intent i = new Intent(holder.screen, IRInActiveCampaign.class);
        i.putExtra("campaignID", ShareScreen.campaignId);
        holder.screen.startActivity(i);
        holder.screen.finish();
    }
}
