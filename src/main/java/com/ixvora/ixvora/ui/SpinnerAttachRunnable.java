package com.ixvora.ixvora.ui;

/**
 * Posted so the loader starts from the login activity. If a loader with id 0 already exists,
 * initLoader reuses it.
 */
class SpinnerAttachRunnable implements Runnable {

    final CampaignLogin login;

    SpinnerAttachRunnable(CampaignLogin campaignLogin) {
        this.login = campaignLogin;
    }

    @Override
    public void run() {
        login.getSupportLoaderManager().initLoader(0, null, login);
    }
}
