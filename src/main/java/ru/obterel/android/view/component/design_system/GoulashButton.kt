/*
 * An AppCompatButton that can carry an end icon and, while loading, ignores clicks and shows at
 * half opacity.
 */
package ru.obterel.android.view.component.design_system

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/** The app's main button, with an optional icon after its text. */
class GoulashButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    fun setEndIconViewDrawable(drawable: Drawable?) {
        // Puts the drawable on the end side, so it moves to the left in right-to-left layouts.
        // Passing null removes it.
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
    }

    /** Shows that the button's action is under way: the button takes no clicks until it ends. */
    fun setLoading(loading: Boolean) {
        // Only clickability changes here; the enabled state and its styling stay as they are.
        isClickable = !loading
        alpha = if (loading) 0.5f else 1f
    }
}
