/*
 * Draws a full-width line in the cart list wherever the list holds the Separator object. The view
 * carries no data, so binding does nothing.
 */
package adapter

import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import delegate.DelegateAdapter
import ru.obterel.android.R

/** A thin line between groups of the cart's list, where the list holds Separator. */
class CartSeparatorDelegate : DelegateAdapter<List<Any>>() {

    /** Marks a separator in the cart's list. */
    object Separator

    /**
     * This is an identity check: only the Separator object itself matches, and every other item is
     * left to other delegates.
     */
    override fun isForViewType(items: List<Any>, position: Int): Boolean = items[position] === Separator

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val line = View(parent.context).apply {
            // The height is 1 pixel, not 1 dp, so the line stays one pixel thick on every screen
            // density.
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
            setBackgroundColor(ContextCompat.getColor(parent.context, R.color.divider))
        }
        return object : RecyclerView.ViewHolder(line) {}
    }

    override fun bindViewHolder(items: List<Any>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) = Unit
}
