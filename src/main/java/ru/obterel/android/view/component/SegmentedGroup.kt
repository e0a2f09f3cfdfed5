/*
 * Styles its RadioButton children with colour state lists keyed on the checked state, and refresh
 * dims the unchecked children by alpha. Colours reach only the buttons present at the call,
 * because the buttons are looked up anew each time.
 */
package ru.obterel.android.view.component

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.view.children

/**
 * A row of radio buttons drawn as segments: the checked one takes the checked background and text
 * colour.
 */
class SegmentedGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RadioGroup(context, attrs) {

    private val buttons get() = children.filterIsInstance<RadioButton>()

    fun setCheckedBackgroundTintColor(color: Int) {
        buttons.forEach { it.backgroundTintList = checkedList(color, Color.TRANSPARENT) }
    }

    fun setTextColors(color: Int, checkedColor: Int) {
        buttons.forEach { it.setTextColor(checkedList(checkedColor, color)) }
    }

    /**
     * The checked state comes first because the first matching set wins and the empty set matches
     * every state. For example, setTextColors(grey, white) gives white when checked and grey
     * otherwise.
     */
    private fun checkedList(checked: Int, other: Int) =
        ColorStateList(arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()), intArrayOf(checked, other))

    /** Restyles the segments after they were added or checked. */
    fun refresh() {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // When nothing is checked the id is -1, so every child that has an id drops to 0.6.
            child.alpha = if (child.id == checkedRadioButtonId) 1f else 0.6f
        }
    }
}
