/*
 * Receives a bitmap through BitmapCallback, wraps it in a new BitmapDrawable and sets it as the
 * background of the layout given at construction, so each later bitmap replaces the earlier
 * background.
 */
package com.ixvora.ixvora.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.LinearLayout;

import com.ixvora.ixvora.IRInterfaces.BitmapCallback;

class ActionBackgroundCallback implements BitmapCallback {

    final ActionBarBuilder owner;
    final LinearLayout layout;

    ActionBackgroundCallback(ActionBarBuilder actionBarBuilder, LinearLayout linearLayout) {
        this.owner = actionBarBuilder;
        this.layout = linearLayout;
    }

    @Override
    public void handleBitmap(Bitmap bitmap) {
        layout.setBackgroundDrawable(new BitmapDrawable(bitmap));
    }
}
