/*
 * Shows the category tabs and keeps which one looks selected. A tap only reports the category id.
 * The highlight moves only when the caller calls select with a position.
 */
package catalog

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.obterel.android.view.component.design_system.GoulashTab
import zg.CategoryKey

/**
 * The tab bar of the catalog's categories; a tap gives the category's id.
 */
class TabsAdapter(private val onSelect: (Int) -> Unit) : RecyclerView.Adapter<TabsAdapter.ViewHolder>() {

    private var items: List<CategoryKey> = emptyList()

    /**
     * Index into items, or NO_POSITION when nothing is selected; only setItems and select change
     * it.
     */
    var selectedPosition: Int = RecyclerView.NO_POSITION
        private set

    fun setItems(items: MutableList<CategoryKey>) {
        this.items = items
        // A selection still in range is kept; otherwise the first tab is selected, or none when
        // the list is empty. E.g. selected 5 with a new list of 3 → 0.
        if (selectedPosition !in items.indices) selectedPosition = if (items.isEmpty()) RecyclerView.NO_POSITION else 0
        notifyDataSetChanged()
    }

    /**
     * Does no bounds check; it redraws the old and new tabs only, not the whole bar.
     */
    fun select(position: Int) {
        val previous = selectedPosition
        selectedPosition = position
        notifyItemChanged(previous)
        notifyItemChanged(position)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(GoulashTab(parent.context))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = items[position]
        holder.tab.text = category.title
        holder.tab.isSelected = position == selectedPosition
        // Reports the id, not the position, so the caller has to find the position itself before
        // calling select.
        holder.tab.setOnClickListener { onSelect(category.id) }
    }

    class ViewHolder(val tab: GoulashTab) : RecyclerView.ViewHolder(tab)
}
