/*
 * Runs on the main thread to attach loader 0 with the screen's extras and callbacks, reusing an
 * existing loader that has that id.
 */
package com.ixvora.ixvora.ui;

import androidx.loader.app.LoaderManager;

class LoaderInitTask implements Runnable{

    final DataLoadTask task;

    LoaderInitTask(DataLoadTask parent) {
        task = parent;
    }

    @Override
    public void run() {
        LoaderManager loaderManager = task.screen.getSupportLoaderManager();
        loaderManager.initLoader(0 , task.screen.extras, task.screen);
    }
}
