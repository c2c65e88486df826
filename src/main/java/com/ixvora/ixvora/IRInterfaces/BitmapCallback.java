/*
 * Callback contract that delivers a single Bitmap through handleBitmap.
 */
package com.ixvora.ixvora.IRInterfaces;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void handleBitmap(Bitmap resource);
}
