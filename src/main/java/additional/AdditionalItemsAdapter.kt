/*
 * Flattens groups of additional products into one list of rows, each row a pair of its group and
 * the item's index in that group. Each row shows the title, the count and plus and minus buttons.
 * The buttons only emit AdditionalEvent with the group and item ids; the owner changes the counts,
 * then calls updateItem or submitItems to redraw.
 */
package additional

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import bh.AdditionalGroup
import mh.AdditionalEvent
import ru.obterel.android.databinding.ItemAdditionalProductBinding

/**
 * The additional products, group after group, each with its count and +/-; updateItem redraws
 * one product of one group.
 */
class AdditionalItemsAdapter(
    private val onEvent: (AdditionalEvent) -> Unit
) : RecyclerView.Adapter<AdditionalItemsAdapter.ViewHolder>() {

    private var rows: List<Pair<AdditionalGroup, Int>> = emptyList()

    class ViewHolder(val binding: ItemAdditionalProductBinding) : RecyclerView.ViewHolder(binding.root)

    fun submitItems(groups: List<AdditionalGroup>) {
        // A group with null items adds no rows. For example, groups of 2 and 3 items give 5 rows,
        // and the second group's first item sits at position 2.
        rows = groups.flatMap { group -> group.items.orEmpty().indices.map { group to it } }
        notifyDataSetChanged()
    }

    /** Redraws the product at itemIndex of the group at groupIndex. */
    fun updateItem(groupIndex: Int, itemIndex: Int) {
        // groupIndex counts distinct groups in row order, so groups without items are not counted.
        // An index past the end returns without redrawing.
        val group = rows.map { it.first }.distinct().getOrNull(groupIndex) ?: return
        val position = rows.indexOfFirst { it.first === group && it.second == itemIndex }
        if (position >= 0) notifyItemChanged(position)
    }

    override fun getItemCount(): Int = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemAdditionalProductBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val (group, index) = rows[position]
        val item = group.items!![index]
        with(holder.binding) {
            title.text = item.title
            count.text = item.count.toString()
            plusButton.setOnClickListener { onEvent(AdditionalEvent.AdditionalItemAdded(group.groupId, item.id)) }
            minusButton.setOnClickListener { onEvent(AdditionalEvent.AdditionalItemRemoved(group.groupId, item.id)) }
        }
    }
}
