/*
 * Builds the login layout, then wires its buttons; buildLayout runs before any of the views read
 * here are touched. The terms and how-it-works links get listeners only when their HTML is
 * non-empty, so otherwise tapping them does nothing.
 */
package com.ixvora.ixvora.ui;

import android.text.TextUtils;

class SetupClickListenersTask implements Runnable {

    final ConfigLoadRunnable task;

    SetupClickListenersTask(ConfigLoadRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.login.buildLayout();
        task.login.registerButton.setOnClickListener(new SubmitClickListener(this));
        if (!TextUtils.isEmpty(task.login.termsHtml))
            task.login.termsLink.setOnClickListener(new LoginTermsClickListener(this));
        if (!TextUtils.isEmpty(task.login.howItWorksHtml))
            task.login.howItWorksLink.setOnClickListener(new LoginHowItWorksClickListener(this));
    }
}
