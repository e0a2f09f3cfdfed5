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

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/** Density-independent pixels to pixels. */
fun dp(value: Int): Int = (value * Resources.getSystem().displayMetrics.density).roundToInt()

/** This many density-independent pixels, in pixels. */
val Int.px: Int
    get() = dp(this)
