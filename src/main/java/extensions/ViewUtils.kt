/*
 * Forwards to the show() and hide() View extensions.
 */
package extensions

import android.view.View

/** show() and hide() for Java-style callers. */
object ViewUtils {
    fun visible(view: View) = view.show()

    fun gone(view: View) = view.hide()
}
