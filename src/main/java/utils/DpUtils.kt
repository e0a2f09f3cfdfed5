/*
 * Converts dp to pixels and sets view visibility; show and hide are aliases for visible and gone.
 */
package utils

import android.content.res.Resources
import android.view.View

object DpUtils {

    /**
     * toInt truncates: 3 dp at density 2.625 is 7.875, so 7.
     */
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    fun visible(view: View) {
        view.visibility = View.VISIBLE
    }

    fun invisible(view: View) {
        view.visibility = View.INVISIBLE
    }

    fun gone(view: View) {
        view.visibility = View.GONE
    }

    fun show(view: View) = visible(view)

    fun hide(view: View) = gone(view)
}
