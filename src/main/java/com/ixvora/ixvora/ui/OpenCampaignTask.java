/*
 * Replaces the login screen with IRInActiveCampaign, passing the login's campaign id as the
 * campaignID extra; finishing the login removes it from the back stack.
 */
package com.ixvora.ixvora.ui;

import android.content.Intent;

class OpenCampaignTask implements Runnable {

    final ConfigLoadRunnable task;

    OpenCampaignTask(ConfigLoadRunnable parent) {
        task = parent;
    }

    @Override
    public void run() {
        Intent intent = new Intent(task.login, IRInActiveCampaign.class);
        intent.putExtra("campaignID", task.login.campaignId);
        task.login.startActivity(intent);
        task.login.finish();
    }
}
