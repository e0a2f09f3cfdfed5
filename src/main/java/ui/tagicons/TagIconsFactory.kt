/*
 * Builds text labels for tags, capped at maxIcons, plus an overflow label. With five tags and
 * maxIcons 3, the views are the first three tags and "+2".
 */
package ui.tagicons

import android.content.Context
import android.view.View
import android.widget.TextView

/** Makes the labels of a product's tags, at most maxIcons of them and "+N" for the rest. */
class TagIconsFactory(private val context: Context) {

    fun create(tags: List<String>, maxIcons: Int): List<View> {
        val shown = tags.take(maxIcons).map { label(it) }
        return if (tags.size > maxIcons) shown + label("+${tags.size - maxIcons}") else shown
    }

    private fun label(text: String) = TextView(context).apply {
        this.text = text
        setPadding(8, 4, 8, 4)
    }
}
