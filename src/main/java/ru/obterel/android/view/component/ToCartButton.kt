/*
 * Shows the cart total through a format string and drops to half opacity while loading; clicks are
 * accepted either way.
 */
package ru.obterel.android.view.component

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import ru.obterel.android.R

/** "To the cart" with the cart's total; dimmed while the cart updates. */
class ToCartButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    var isLoading: Boolean = false
        set(value) {
            field = value
            alpha = if (value) 0.5f else 1f
        }

    /**
     * The initial empty value does not run the setter, so the text stays as laid out until count
     * is first assigned.
     */
    var count: String = ""
        set(value) {
            field = value
            text = context.getString(R.string.product_to_cart, value)
        }

    init {
        isClickable = true
    }
}
