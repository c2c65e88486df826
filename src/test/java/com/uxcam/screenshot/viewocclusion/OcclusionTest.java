package com.uxcam.screenshot.viewocclusion;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;

import androidx.compose.ui.layout.LayoutCoordinates;

import com.ixvora.example.CordovaHost;
import com.uxcam.screenaction.models.OccludeComposable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * NATIVE graphics makes Canvas drawing write real pixels that getPixel can read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcclusionTest {

    /** Compose's part: where the composable lies in the window. */
    static LayoutCoordinates at(float left, float top, float right, float bottom) {
        return new LayoutCoordinates() {
            @Override
            public boolean isAttached() {
                return true;
            }

            @Override
            public RectF boundsInWindow() {
                return new RectF(left, top, right, bottom);
            }
        };
    }

    @Test
    public void fillsVisibleOrPartlyVisibleComposablesOfLiveViews() {
        CordovaHost.device();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View host = new View(activity);
        activity.setContentView(host);
        // A measured and laid-out 300x400 view gives getGlobalVisibleRect a non-empty area. All
        // composable bounds are placed relative to that area, so the test does not depend on where
        // the window puts the view.
        host.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        host.layout(0, 0, 300, 400);
        android.graphics.Rect visible = new android.graphics.Rect();
        host.getGlobalVisibleRect(visible);

        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        OccludeComposable shown = new OccludeComposable(new WeakReference<>(host),
                at(visible.left + 10, visible.top + 10, visible.left + 60, visible.top + 60), 10, 20, 60, 70, 5, 5);
        // These bounds straddle the visible right edge, 20 inside and 20 outside.
        OccludeComposable partly = new OccludeComposable(new WeakReference<>(host),
                at(visible.right - 20, visible.top + 10, visible.right + 20, visible.top + 60), 100, 100, 150, 150, 0, 0);
        // These bounds lie wholly past the visible right edge.
        OccludeComposable outOfSight = new OccludeComposable(new WeakReference<>(host),
                at(visible.right + 10, visible.top + 10, visible.right + 60, visible.top + 60), 160, 160, 190, 190, 0, 0);
        // The view has been collected, so nothing may be drawn for it, even though its bounds are
        // visible.
        OccludeComposable gone = new OccludeComposable(new WeakReference<>(null),
                at(visible.left + 10, visible.top + 10, visible.left + 60, visible.top + 60), 100, 10, 150, 40, 0, 0);
        new SensitiveComposableOcclusionImpl().drawOccludedComposables(new Canvas(bitmap), Arrays.asList(shown, partly, outOfSight, gone));

        // Shifted by parentX/parentY: (15, 25) to (65, 75).
        assertEquals(Color.RED, bitmap.getPixel(15, 25));
        assertEquals(Color.RED, bitmap.getPixel(64, 74));
        // A new ARGB_8888 bitmap starts fully transparent, so 0 means nothing was drawn here.
        assertEquals(0, bitmap.getPixel(66, 76));
        assertEquals(0, bitmap.getPixel(14, 24));
        // Partly scrolled out of sight: still covered.
        assertEquals(Color.RED, bitmap.getPixel(120, 120));
        assertEquals(0, bitmap.getPixel(170, 170));
        assertEquals(0, bitmap.getPixel(120, 20));
    }
}
