package com.ixvora.ixvora.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.ixvora.ixvora.IRInterfaces.BitmapCallback;

/**
 * Sets a received bitmap as the background of the CampaignLogin layout
 */
class LogoBitmapCallback implements BitmapCallback {

    final CampaignLogin login;

    LogoBitmapCallback(CampaignLogin screen) {
        login = screen;
    }

    @Override
    public void handleBitmap(Bitmap bitmap) {
        // The bitmap is wrapped without a Resources object, so it is not scaled for screen
        // density.
        login.rootLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
    }
}
