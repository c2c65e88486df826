/*
 * Posted when encoding the upload form fails, and closes the syncer's progress dialog on the UI
 * thread if it is present and showing.
 */
package com.ixvora.ixvora.network;

class DismissDialogRunnable implements Runnable {
    final ContactSyncer.SyncTask task;
    DismissDialogRunnable(ContactSyncer.SyncTask task) {
        this.task = task;
    }
    @Override
    public void run() {
        if (task.contactSyncer().progressDialog != null && task.contactSyncer().progressDialog.isShowing()) {
            task.contactSyncer().progressDialog.dismiss();
        }
    }
}
