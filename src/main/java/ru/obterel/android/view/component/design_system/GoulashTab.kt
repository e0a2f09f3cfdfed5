/*
 * A centred text chip with the tab background, sized by TabSize: text in sp and padding in dp,
 * with the horizontal padding twice the vertical. It starts at size M.
 */
package ru.obterel.android.view.component.design_system

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import ru.obterel.android.R

/**
 * A tab of the design system: a rounded chip with a short text, in three sizes.
 */
class GoulashTab @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    enum class TabSize(val textSizeSp: Float, val paddingDp: Int) { S(13f, 8), M(15f, 12), L(17f, 16) }

    init {
        gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.bg_goulash_tab)
        setTabSize(TabSize.M)
    }

    fun setTabSize(size: TabSize) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size.textSizeSp)
        // Converts dp to pixels and drops the fraction. For example, M at density 2.0 gives 24 px
        // of vertical padding and 48 px of horizontal padding.
        val padding = (size.paddingDp * resources.displayMetrics.density).toInt()
        setPadding(padding * 2, padding, padding * 2, padding)
    }
}
