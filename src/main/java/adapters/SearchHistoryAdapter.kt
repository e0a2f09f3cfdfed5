/*
 * Lists past search queries as text rows, each with a remove button. A tap on the text sends the
 * query through onSelect, and a tap on the cross sends it through onRemove. The query string is
 * both the item's identity and its content, so diffing compares strings only.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import ru.obterel.android.databinding.ItemSearchHistoryBinding

/**
 * Past search queries: a tap searches again, the cross removes the query.
 */
class SearchHistoryAdapter(
    private val onRemove: (String) -> Unit,
    private val onSelect: (String) -> Unit
) : ListAdapter<String, SearchHistoryAdapter.ViewHolder>(object : DiffUtil.ItemCallback<String>() {
    override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem

    override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
}) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemSearchHistoryBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val query = getItem(position)
        holder.binding.query.text = query
        // The listener sits on the text, not the row, so only a tap on the query itself searches
        // again.
        holder.binding.query.setOnClickListener { onSelect(query) }
        holder.binding.remove.setOnClickListener { onRemove(query) }
    }

    class ViewHolder(val binding: ItemSearchHistoryBinding) : RecyclerView.ViewHolder(binding.root)
}
