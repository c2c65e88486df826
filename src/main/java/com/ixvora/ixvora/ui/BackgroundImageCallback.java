/*
 * Turns a bitmap delivered through the BitmapCallback interface into a drawable and sets it as the
 * background of the campaign's content layout.
 */
package com.ixvora.ixvora.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ixvora.ixvora.IRInterfaces.BitmapCallback;

// Callback that sets the loaded bitmap as the campaign background
class BackgroundImageCallback implements BitmapCallback {
    final IRInActiveCampaign campaign;

    BackgroundImageCallback(IRInActiveCampaign campaign) {
        this.campaign = campaign;
    }

    @Override
    public void handleBitmap(Bitmap bitmap) {
        Drawable drawable = new BitmapDrawable(bitmap);
        // Replaces any earlier background; this changes a view, so the bitmap must arrive on the
        // UI thread.
        campaign.contentLayout.setBackgroundDrawable(drawable);
    }
}
