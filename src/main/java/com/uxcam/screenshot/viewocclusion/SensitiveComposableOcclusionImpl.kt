package com.uxcam.screenshot.viewocclusion

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.uxcam.screenaction.models.OccludeComposable
import com.uxcam.screenaction.utils.isVisible

class SensitiveComposableOcclusionImpl : SensitiveComposableOcclusion {
    /**
     * Method that draw occlusion for compose views
     */
    override fun drawOccludedComposables(canvas: Canvas, composables: List<OccludeComposable>) {

        // A composable whose host view has been garbage-collected is skipped, and so is one that
        // is wholly out of sight; one that is partly visible is covered.
        composables.forEach { composable ->
            val view = composable.view.get()
            if (view != null) {
                if (composable.layoutCoordinates.isVisible(view)) {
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
