package utils

import android.content.Context
import android.content.res.Configuration
import android.view.View

object ViewUtils {

    fun dpToPx(dp: Int): Int = DpUtils.dpToPx(dp)

    fun show(view: View) = DpUtils.visible(view)

    fun hide(view: View) = DpUtils.gone(view)

    /** Whether the app shows its dark theme. */
    fun isNightMode(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}
