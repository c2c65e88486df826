/*
 * Posted to the main looper when closing the response reader fails, and dismisses the syncer's
 * progress dialog only if it exists and is showing.
 */
package com.ixvora.ixvora.network;

class DismissDialogOnCloseFailureRunnable implements Runnable {
    final ContactSyncer.SyncTask task;
    DismissDialogOnCloseFailureRunnable(ContactSyncer.SyncTask task) {
        this.task = task;
    }
    @Override
    public void run() {
        if (task.contactSyncer().progressDialog != null && task.contactSyncer().progressDialog.isShowing()) {
            task.contactSyncer().progressDialog.dismiss();
        }
    }
}
