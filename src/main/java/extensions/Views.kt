package extensions

import android.view.View

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

/** This many density-independent pixels, in pixels. */
val Int.px: Int
    get() = dp(this)
