package com.uxcam.screenaction.utils

import android.graphics.Rect
import android.view.View
import androidx.compose.ui.layout.LayoutCoordinates

/** True when these bounds in the window lie wholly inside the view's visible area. */
fun LayoutCoordinates.isCompletelyVisible(view: View): Boolean {
    if (!isAttached) return false
    val visible = Rect()
    if (!view.getGlobalVisibleRect(visible)) return false
    val bounds = boundsInWindow()
    return bounds.left >= visible.left && bounds.top >= visible.top &&
        bounds.right <= visible.right && bounds.bottom <= visible.bottom
}
