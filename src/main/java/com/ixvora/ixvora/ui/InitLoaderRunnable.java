/*
 * Starts loader 0 on the share screen with its paramsBundle, and the screen itself receives the
 * callbacks.
 */
package com.ixvora.ixvora.ui;

class InitLoaderRunnable implements Runnable {

    final CampaignLoader holder;

    InitLoaderRunnable(CampaignLoader loader) {
        holder = loader;
    }

    @Override
    public void run() {
        holder.screen.getSupportLoaderManager().initLoader(0, holder.screen.paramsBundle, holder.screen);
    }
}
