package com.ixvora.ixvora;

class DelayedResponsePoster implements Runnable {
    final DelayedResponseTimerTask task;

    DelayedResponsePoster(DelayedResponseTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Runs on the thread of the handler that posted it, and uses the timer task's campaign.
        task.owner.showWidgetDialog(task.campaignId, task.campaign);
    }
}
