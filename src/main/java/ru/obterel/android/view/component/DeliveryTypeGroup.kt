/*
 * RadioGroup with refresh(), which snaps drawable state animations to their end state, then
 * requests a new layout and a redraw.
 */
package ru.obterel.android.view.component

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioGroup

/**
 * The row of delivery type options.
 */
class DeliveryTypeGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RadioGroup(context, attrs) {

    /** Redraws the options after they were rebuilt. */
    fun refresh() {
        jumpDrawablesToCurrentState()
        requestLayout()
        invalidate()
    }
}
