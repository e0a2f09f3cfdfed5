/*
 * Dp conversion and night-mode checks.
 */
package extensions

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.view.View
import androidx.fragment.app.Fragment



/** These density-independent pixels in screen pixels. */
fun Int.dpToPx(): Float = this * Resources.getSystem().displayMetrics.density

/**
 * Throws when the fragment is detached. For example, 3 dp at density 2.75 gives 8.
 */
fun Fragment.dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

fun Context.isNightMode(): Boolean =
    resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

val Context.isNightMode: Boolean
    /**
     * Renamed for the JVM, where its getter would otherwise clash with the function above.
     */
    @JvmName("isNightModeOn") get() = isNightMode()
