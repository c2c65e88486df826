/*
 * Carries a user-details reply from SavedUserDetailsLoader onto the main thread, where run passes
 * it to the owning ShareOptionsView's applyUserData.
 */
package com.ixvora.ixvora.ui;

import org.json.JSONObject;

class UserDataResponseRunnable implements Runnable {

    final SavedUserDetailsLoader owner;
    final JSONObject response;

    UserDataResponseRunnable(SavedUserDetailsLoader savedUserDetailsLoader, JSONObject object) {
        this.owner = savedUserDetailsLoader;
        this.response = object;
    }

    @Override
    public void run() {
        owner.owner.applyUserData(response);
    }
}
