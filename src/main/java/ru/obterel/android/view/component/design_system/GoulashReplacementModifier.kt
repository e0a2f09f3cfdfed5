/*
 * Builds one RadioButton per Item and reports each check as the item's own id together with its
 * position. The check listener maps the checked view back to its child position. That position
 * matches the items list because setItems adds exactly one child per item, in order.
 */
package ru.obterel.android.view.component.design_system

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioButton
import android.widget.RadioGroup

/** The options of a replacement group, one chosen; tells the chosen option's id and position. */
class GoulashReplacementModifier @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RadioGroup(context, attrs) {

    data class Item(val id: Int, val title: String, val price: String)

    private var listener: ((Int, Int) -> Unit)? = null
    private var items: List<Item> = emptyList()

    init {
        setOnCheckedChangeListener { group, checkedId ->
            val index = (0 until group.childCount).indexOfFirst { group.getChildAt(it).id == checkedId }
            // A cleared check arrives as -1, matches no child and is not reported.
            if (index >= 0) listener?.invoke(items[index].id, index)
        }
    }

    fun setItems(items: List<Item>, selectedIndex: Int) {
        this.items = items
        removeAllViews()
        items.forEachIndexed { index, item ->
            val button = RadioButton(context).apply {
                id = generateViewId()
                text = "${item.title}  ${item.price}"
            }
            addView(button)
            // The items are stored before this line, so checking here fires the listener with the
            // preselected item if a listener is set. An index outside the list checks nothing.
            if (index == selectedIndex) check(button.id)
        }
    }

    fun setOnChangeCheckedListener(listener: ((Int, Int) -> Unit)?) {
        this.listener = listener
    }
}
