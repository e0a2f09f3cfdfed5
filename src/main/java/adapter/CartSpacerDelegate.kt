/*
 * Adds a fixed empty gap to the cart list wherever the list holds the Spacer object. The view
 * carries no data, so binding does nothing.
 */
package adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import delegate.DelegateAdapter

/** Empty space in the cart's list, where the list holds Spacer. */
class CartSpacerDelegate : DelegateAdapter<List<Any>>() {

    /** Marks a space in the cart's list. */
    object Spacer

    /**
     * This is an identity check: only the Spacer object itself matches.
     */
    override fun isForViewType(items: List<Any>, position: Int): Boolean = items[position] === Spacer

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        // Converts 16 dp to pixels: at a density of 2.0 this gives 32, and at 1.5 it gives 24.
        // toInt drops any fraction.
        val height = (16 * parent.resources.displayMetrics.density).toInt()
        val space = View(parent.context).apply { layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height) }
        return object : RecyclerView.ViewHolder(space) {}
    }

    override fun bindViewHolder(items: List<Any>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) = Unit
}
