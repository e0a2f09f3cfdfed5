/*
 * Slows RecyclerView smooth scrolling to 65 ms per inch: at 420 dpi each pixel takes about 0.155
 * ms.
 */
package ru.obterel.android.view.fragment

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

class TopSmoothScroller(context: Context) : LinearSmoothScroller(context) {
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
        65f / displayMetrics.densityDpi
}
