package util

import android.content.res.Resources

/** This many density-independent pixels, in pixels. */
val Int.dp: Float
    get() = this * Resources.getSystem().displayMetrics.density
