/*
 * Runs on the main thread to attach loader 0 like the init task, then forces a load so user data
 * is fetched even when that loader already exists.
 */
package com.ixvora.ixvora.ui;

import androidx.loader.app.LoaderManager;

class LoaderStartTask implements Runnable{

    final DataLoadTask task;

    LoaderStartTask(DataLoadTask parent) {
        task = parent;
    }

    @Override
    public void run() {
        LoaderManager loaderManager = task.screen.getSupportLoaderManager();
        loaderManager.initLoader(0 , task.screen.extras, task.screen).forceLoad();
    }
}
