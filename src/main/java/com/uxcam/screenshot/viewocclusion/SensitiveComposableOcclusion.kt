package com.uxcam.screenshot.viewocclusion

import android.graphics.Canvas
import com.uxcam.screenaction.models.OccludeComposable

/**
 * Draws over the listed composables on the screenshot canvas, so they are hidden in the capture.
 */
interface SensitiveComposableOcclusion {
    fun drawOccludedComposables(canvas: Canvas, composables: List<OccludeComposable>)
}
