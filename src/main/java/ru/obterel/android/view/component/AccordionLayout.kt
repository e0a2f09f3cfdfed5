/*
 * Vertical layout whose first child is a title bar built in code; all later children are the
 * collapsible content. Tapping the bar switches every content child between VISIBLE and GONE, then
 * calls the bar listener. The title and count are combined into the bar text on every change.
 */
package ru.obterel.android.view.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A titled block that opens and closes its content on a tap of its bar; count, when above zero,
 * stands after the title.
 */
class AccordionLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val bar = TextView(context)
    /**
     * Reads android:text from XML: a resource reference is resolved, otherwise the literal value
     * is used. Missing text gives an empty title.
     */
    private var title: CharSequence = attrs?.let {
        val id = it.getAttributeResourceValue(ANDROID, "text", 0)
        if (id != 0) context.getString(id) else it.getAttributeValue(ANDROID, "text")
    }.orEmpty()
    private var onBarClick: (() -> Unit)? = null
    var isExpanded = false
        private set

    var count: Int = 0
        set(value) {
            field = value
            render()
        }

    init {
        orientation = VERTICAL
        addView(bar)
        bar.setOnClickListener {
            if (isExpanded) collapse() else expand()
            onBarClick?.invoke()
        }
        render()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The bar was added in init, before the inflated children, so index 0 is the bar and only
        // the XML content is hidden here.
        content().forEach { it.visibility = View.GONE }
    }

    fun setTitle(title: CharSequence) {
        this.title = title
        render()
    }

    fun setOnBarClickListener(listener: () -> Unit) {
        onBarClick = listener
    }

    fun expand() {
        isExpanded = true
        content().forEach { it.visibility = View.VISIBLE }
    }

    fun collapse() {
        isExpanded = false
        content().forEach { it.visibility = View.GONE }
    }

    private fun content() = (1 until childCount).map { getChildAt(it) }

    private fun render() {
        // Example: title Sauces with count 3 shows Sauces (3); a count of 0 or less shows the
        // title alone.
        bar.text = if (count > 0) "$title ($count)" else title
    }

    private companion object {
        const val ANDROID = "http://schemas.android.com/apk/res/android"
    }
}
