/*
 * Builds one checkbox for each ingredient title.
 */
package tagviews

import android.content.Context
import android.view.ViewGroup
import android.widget.CheckBox

/** Makes the checkboxes of the ingredients that may be left out, as wide as the block (width). */
class IngredientCheckboxFactory(private val context: Context, private val width: Int) {

    fun create(title: String): CheckBox = CheckBox(context).apply {
        text = title
        // A width of zero or less falls back to MATCH_PARENT; the height always wraps the content.
        layoutParams = ViewGroup.LayoutParams(if (width > 0) width else ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
