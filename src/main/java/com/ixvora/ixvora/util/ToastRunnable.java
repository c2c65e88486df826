package com.ixvora.ixvora.util;

import android.widget.Toast;

/**
 * Shows a long toast with the given message when run, using the owning ResourceHelper's context;
 * ResourceHelper posts it to the main looper.
 */
class ToastRunnable implements Runnable {
    final String message;
    final ResourceHelper owner;

    ToastRunnable(ResourceHelper owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(owner.context, this.message, Toast.LENGTH_LONG).show();
    }
}
