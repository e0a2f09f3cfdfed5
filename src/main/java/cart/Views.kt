/*
 * Sets enabled on a view and, depth first, on every descendant of a ViewGroup.
 */
package cart

import android.view.View
import android.view.ViewGroup

/** Enables or disables the view and everything inside it. */
fun View.setEnabledRecursively(enabled: Boolean) {
    isEnabled = enabled
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).setEnabledRecursively(enabled)
}
