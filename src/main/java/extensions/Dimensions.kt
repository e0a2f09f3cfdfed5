package extensions

import android.content.res.Resources

/** This many dp in pixels of the device's screen. */
fun dp(value: Int): Int = (value * Resources.getSystem().displayMetrics.density).toInt()

/** These dp in pixels. */
fun Int.toPx(): Int = dp(this)
