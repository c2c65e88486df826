/*
 * Receives a bitmap through BitmapCallback and sets it as the image of the owning builder's
 * closeButton, which must already exist when the callback fires.
 */
package com.ixvora.ixvora.ui;

import android.graphics.Bitmap;

import com.ixvora.ixvora.IRInterfaces.BitmapCallback;

class ButtonImageCallback implements BitmapCallback {

    final ActionBarBuilder owner;

    ButtonImageCallback(ActionBarBuilder actionBarBuilder) {
        this.owner = actionBarBuilder;
    }

    @Override
    public void handleBitmap(Bitmap bitmap) {
        owner.closeButton.setImageBitmap(bitmap);
    }
}
