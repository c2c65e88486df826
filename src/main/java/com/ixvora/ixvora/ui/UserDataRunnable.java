package com.ixvora.ixvora.ui;

import org.json.JSONObject;

/**
 * Carries the fetched user data to the main thread, where the share screen applies it.
 */
class UserDataRunnable implements Runnable {
    final UserDataLoader loader;
    final JSONObject response;

    UserDataRunnable(UserDataLoader loader, JSONObject response) {
        this.loader = loader;
        this.response = response;
    }

    @Override
    public void run() {
        // Runs on the main thread, as onUserDataLoaded may add share icons and refresh views.
        loader.shareScreen.onUserDataLoaded(response);
    }
}
