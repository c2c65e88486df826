package com.uxcam.screenshot.viewocclusion

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.uxcam.screenaction.models.OccludeComposable
import com.uxcam.screenaction.utils.isCompletelyVisible

class SensitiveComposableOcclusionImpl : SensitiveComposableOcclusion {
    /**
     * Method that draw occlusion for compose views
     */
    override fun drawOccludedComposables(canvas: Canvas, composables: List<OccludeComposable>) {

        // A composable whose host view has been garbage-collected is skipped, and so is one that
        // is only partly visible, so nothing is drawn for it.
        composables.forEach { composable ->
            if (composable.view.get() != null) {
                if (composable.layoutCoordinates.isCompletelyVisible(composable.view.get()!!)) {
                    val paint = Paint().apply {
                        color = Color.RED
                        strokeWidth = 3F
                    }

                    // Composable bounds are shifted by parentX/parentY so the rectangle lands in
                    // canvas coordinates. The default Paint style fills, so the area is covered
                    // solid red.
                    canvas.drawRect(
                        composable.x + composable.parentX,
                        composable.y + composable.parentY,
                        composable.right + composable.parentX,
                        composable.bottom + composable.parentY,
                        paint
                    )
                }
            }
        }
    }
}
