/*
 * Inflates the bubble layout into itself and hands out its title, subtitle, background and icon
 * views to the screens that use it. Its methods switch the bubble between a delivery reading (a
 * time plus optional terms) and a single message, and collapse or reset shrink or empty it. Once
 * shown, the title stays visible; each call sets the subtitle's visibility again.
 */
package ru.obterel.android.view.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import ru.obterel.android.R

/**
 * The bubble over the map's marker: the delivery time and terms to the point, or a message (the
 * point is outside the delivery area). Its parts are open for screens that fill them themselves.
 */
class MapBubbleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Kotlin runs initializers in declaration order, so this block must stay above the view
     * properties: the layout has to be inflated before the findViewById lookups below, or they
     * find nothing and fail.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_bubble_map, this, true)
    }

    val root: View get() = this
    val bubbleMapTitle: TextView = findViewById(R.id.bubble_map_title)
    val bubbleMapSubtitle: TextView = findViewById(R.id.bubble_map_subtitle)
    val bubbleMapBackground: View = findViewById(R.id.bubble_map_background)
    val bubbleMapIcon: ImageView = findViewById(R.id.bubble_map_icon)

    /** Shows the delivery time, and the terms beneath it when there are any. */
    fun showDeliveryInfo(time: String, terms: String) {
        bubbleMapTitle.text = time
        bubbleMapTitle.isVisible = true
        bubbleMapSubtitle.text = terms
        // An empty terms string hides the subtitle, so ("40 min", "") shows only the time.
        bubbleMapSubtitle.isVisible = terms.isNotEmpty()
    }

    fun showMessage(message: String?) {
        bubbleMapTitle.text = message
        bubbleMapTitle.isVisible = true
        bubbleMapSubtitle.isVisible = false
    }

    /** Hides the terms while the map moves. */
    fun collapse() {
        // The subtitle keeps its text, so a later showDeliveryInfo brings it back.
        bubbleMapSubtitle.isVisible = false
    }

    fun reset() {
        bubbleMapTitle.text = ""
        bubbleMapSubtitle.text = ""
        bubbleMapSubtitle.isVisible = false
    }
}
