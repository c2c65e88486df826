/*
 * Runs on the main thread to build the share view from the screen and hand it to ReferralSdk.
 */
package com.ixvora.ixvora.ui;

import com.ixvora.ixvora.ReferralSdk;

class NotifyUserDataTask implements Runnable {

    final DataLoadTask task;

    NotifyUserDataTask(DataLoadTask parent) {
        task = parent;
    }

    @Override
    public void run() {
        ReferralSdk.notifyShareButtonView(task.screen.buildShareView());
    }
}
