package com.uxcam.screenaction.utils

import android.graphics.Rect
import android.view.View
import androidx.compose.ui.layout.LayoutCoordinates

/** True when any part of these bounds in the window lies inside the view's visible area. */
fun LayoutCoordinates.isVisible(view: View): Boolean {
    if (!isAttached) return false
    val visible = Rect()
    // A view with no part on screen is never visible.
    if (!view.getGlobalVisibleRect(visible)) return false
    val bounds = boundsInWindow()
    // Strict comparisons: bounds that only share an edge with the visible area count as not
    // visible.
    return bounds.left < visible.right && bounds.top < visible.bottom &&
        bounds.right > visible.left && bounds.bottom > visible.top
}
