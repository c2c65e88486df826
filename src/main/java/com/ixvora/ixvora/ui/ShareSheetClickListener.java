/*
 * On click, asks the ShareOptionsView behind the binder to show its loading dialog; no intent is
 * sent and no invite is tracked here.
 */
package com.ixvora.ixvora.ui;

import android.view.View;

class ShareSheetClickListener implements View.OnClickListener {

    final ShareButtonBinder owner;

    ShareSheetClickListener(ShareButtonBinder binder) {
        this.owner = binder;
    }

    @Override
    public void onClick(View v) {
        owner.owner.showLoadingDialog();
    }
}
