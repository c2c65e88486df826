// Stand-in for Jetpack Compose's LayoutCoordinates: Compose is the host's part and its ui
// artifacts are not served here. Only what isVisible reads; kept out of the jar.
package androidx.compose.ui.layout

import android.graphics.RectF

/**
 * In Compose, boundsInWindow is an extension returning Compose's Rect.
 */
interface LayoutCoordinates {
    val isAttached: Boolean

    /** The bounds of this layout in the window's coordinates. */
    fun boundsInWindow(): RectF
}
