/*
 * Toggles visibility; hide uses GONE, so the view takes no layout space.
 */
package util

import android.view.View

/** Shows and hides views. */
object DpUtils {
    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    fun hide(view: View) {
        view.visibility = View.GONE
    }
}
