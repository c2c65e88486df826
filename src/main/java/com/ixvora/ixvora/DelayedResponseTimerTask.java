/*
 * Hands a delayed widget-dialog request from the timer's thread to an Android Handler. run posts a
 * DelayedResponsePoster, which calls owner.showWidgetDialog with the stored campaign id and
 * campaign on the handler's thread.
 */
package com.ixvora.ixvora;

import android.os.Handler;

import java.util.TimerTask;

import org.json.JSONObject;

class DelayedResponseTimerTask extends TimerTask {
    final Handler handler;
    final int campaignId;
    final JSONObject campaign;
    final ReferralSdk owner;

    DelayedResponseTimerTask(ReferralSdk owner, Handler handler, int campaignId, JSONObject campaign) {
        this.owner = owner;
        this.handler = handler;
        this.campaignId = campaignId;
        this.campaign = campaign;
    }

    @Override
    public void run() {
        handler.post(new DelayedResponsePoster(this));
    }
}
