/*
 * Posted to the main looper when the upload or its reply parsing fails, and dismisses the progress
 * dialog only if it is present and showing.
 */
package com.ixvora.ixvora.network;

class DismissDialogOnRequestErrorRunnable implements Runnable {
    final ContactSyncer.SyncTask task;
    DismissDialogOnRequestErrorRunnable(ContactSyncer.SyncTask task) {
        this.task = task;
    }
    @Override
    public void run() {
        if (task.contactSyncer().progressDialog != null && task.contactSyncer().progressDialog.isShowing()) {
            task.contactSyncer().progressDialog.dismiss();
        }
    }
}
