/*
 * TextView that lists labels joined by a middle dot.
 */
package ru.obterel.android.view.component

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/** A product's labels in a line; a discounted product leads with the discount label. */
class LabelsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextView(context, attrs) {

    /** isSmall keeps the labels to the first one. */
    fun setLabels(labels: List<String>, hasDiscount: Boolean, isSmall: Boolean) {
        // With hasDiscount, labels [Spicy, New] become the discount label, Spicy, New, and isSmall
        // keeps only the discount label. The view hides only when there are no labels and no
        // discount.
        val all = if (hasDiscount) listOf(context.getString(ru.obterel.android.R.string.label_discount)) + labels else labels
        text = (if (isSmall) all.take(1) else all).joinToString(" · ")
        visibility = if (all.isEmpty()) GONE else VISIBLE
    }
}
