/*
 * Visibility toggles, dp conversion through DpUtils, and a night-mode check that masks uiMode to
 * compare only its night bits.
 */
package utils

import android.content.Context
import android.content.res.Configuration
import android.view.View

object ViewUtils {
    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    fun hide(view: View) {
        view.visibility = View.GONE
    }

    /**
     * Truncates exactly like DpUtils.dpToPx.
     */
    fun dpToPx(dp: Int): Int = DpUtils.dpToPx(dp)

    /** Whether the app shows its dark theme. */
    fun isNightMode(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}
