/*
 * Visibility and dp helpers. px truncates through dp() while dpToPx rounds, so 5 at density 2.75
 * gives 13 and 14.
 */
package extensions

import android.content.res.Resources
import android.view.View
import kotlin.math.roundToInt

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

/** This many density-independent pixels, in pixels. */
val Int.px: Int
    get() = dp(this)

/** Density-independent pixels to pixels. */
fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
