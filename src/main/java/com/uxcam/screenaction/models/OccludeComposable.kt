package com.uxcam.screenaction.models

import android.view.View
import androidx.compose.ui.layout.LayoutCoordinates
import java.lang.ref.WeakReference

/** A composable to hide on screenshots: its bounds, the offset of its parent and its host view. */
class OccludeComposable(
    val view: WeakReference<View>,
    val layoutCoordinates: LayoutCoordinates,
    val x: Float,
    val y: Float,
    val right: Float,
    val bottom: Float,
    val parentX: Float,
    val parentY: Float
)
