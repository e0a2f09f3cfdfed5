/*
 * Resolves colours from resources through the context, either by resource id, by the string key in
 * Key, or by order state.
 */
package gh

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import javax.inject.Inject
import ru.obterel.android.R

/**
 * The app's colours: the brand's by the keys the screens name them with, and those painted by state.
 */
class ColorPalette @Inject constructor(private val context: Context) {

    enum class Key(val value: String, @ColorRes val color: Int) {
        CONTROL_COLOR_SECONDARY("controlColorSecondary", R.color.palette_control_secondary),
        CONTROL_ON_COLOR_SECONDARY("controlOnColorSecondary", R.color.palette_control_on_secondary)
    }

    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(context, id)

    /**
     * A key matching no Key value throws NoSuchElementException.
     */
    fun getColor(key: String): Int = ContextCompat.getColor(context, Key.values().first { it.value == key }.color)

    /**
     * Resolved on each read, so a theme or configuration change is picked up.
     */
    val divider: Int get() = ContextCompat.getColor(context, R.color.divider)

    val cardBackground: Int get() = ContextCompat.getColor(context, R.color.card_background)

    /** The colour of an order's status: red for cancelled, green for delivered, the brand's while under way. */
    fun orderStatus(isCancelled: Boolean, isFinished: Boolean): Int = ContextCompat.getColor(
        context,
        when {
            // Cancelled is checked first, so an order flagged both cancelled and finished shows
            // red.
            isCancelled -> R.color.color_red
            isFinished -> R.color.color_green
            else -> R.color.brand
        }
    )
}
