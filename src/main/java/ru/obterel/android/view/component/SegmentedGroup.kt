package ru.obterel.android.view.component

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioGroup

/** Radio buttons drawn as one segmented control: the checked segment stands out. */
class SegmentedGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RadioGroup(context, attrs) {

    /** Restyles the segments after they were added or checked. */
    fun refresh() {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.alpha = if (child.id == checkedRadioButtonId) 1f else 0.6f
        }
    }
}
