/*
 * Calls initLoader for loader 0 on the share screen. If that loader still exists, LoaderManager
 * reuses it instead of creating another.
 */
package com.ixvora.ixvora.ui;

class ReinitLoaderRunnable implements Runnable {

    final CampaignLoader holder;

    ReinitLoaderRunnable(CampaignLoader loader) {
        holder = loader;
    }

    @Override
    public void run() {
        holder.screen.getSupportLoaderManager().initLoader(0, holder.screen.paramsBundle, holder.screen);
    }
}
