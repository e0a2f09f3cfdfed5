/*
 * Each row's view type is the index of the first delegate whose isForViewType accepts it. Creating
 * and binding a holder look that same delegate up again by this index. The list starts empty and
 * is filled only through submitItems.
 */
package adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import delegate.DelegateAdapter

/**
 * The cart's list: mixed items, each shown by the first delegate that claims it.
 */
class CartAdapter(private vararg val delegates: DelegateAdapter<List<Any>>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: List<Any> = emptyList()
        private set

    fun submitItems(items: List<Any>) {
        // toList stores a new list, so later changes to the caller's list do not reach the adapter
        // without another submit.
        this.items = items.toList()
        // Every row is redrawn, because no diff is made.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int =
        delegates.indexOfFirst { it.isForViewType(items, position) }.also {
            // An item that no delegate claims would give -1, so check throws IllegalStateException
            // instead.
            check(it >= 0) { "No delegate for ${items[position]}" }
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        delegates[viewType].createViewHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        onBindViewHolder(holder, position, mutableListOf())

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) =
        delegates[holder.itemViewType].bindViewHolder(items, position, holder, payloads)
}
