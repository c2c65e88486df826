/*
 * Sets a loaded bitmap as the share screen's root background, wrapped in a BitmapDrawable built
 * with the screen's resources so the display density applies.
 */
package com.ixvora.ixvora.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.ixvora.ixvora.IRInterfaces.BitmapCallback;

class ShareScreenBitmapCallback implements BitmapCallback {

	final ShareScreen shareScreen;

	ShareScreenBitmapCallback(ShareScreen screen) {
		this.shareScreen = screen;
	}

	@Override
	public void handleBitmap(Bitmap bitmap) {
		this.shareScreen.rootLayout.setBackground(new BitmapDrawable(this.shareScreen.getResources(), bitmap));

	}
}
