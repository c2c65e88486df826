/*
 * Starts loader 0 with CampaignLogin as its callbacks; if a loader with that ID already exists,
 * LoaderManager reuses it.
 */
package com.ixvora.ixvora.ui;

class LoginLoaderStartRunnable implements Runnable {

    final CampaignLogin login;

    LoginLoaderStartRunnable(CampaignLogin campaignLogin) {
        this.login = campaignLogin;
    }

    @Override
    public void run() {
        login.getSupportLoaderManager().initLoader(0, null, login);
    }
}
