/*
 * Dialog button handler that asks for READ_CONTACTS through the share view's context, which must
 * be an Activity or the cast throws.
 */
package com.ixvora.ixvora.ui;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

class ContactsPermissionDialogListener implements DialogInterface.OnClickListener {

    final ShareOptionsView owner;

    ContactsPermissionDialogListener(ShareOptionsView shareOptionsView) {
        this.owner = shareOptionsView;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Request code 1 identifies this request in the activity's permission-result callback. The
        // index of the pressed button is ignored.
        ActivityCompat.requestPermissions((Activity) owner.context,
                new String[]{"android.permission.READ_CONTACTS"}, 1);
    }
}
