/*
 * Lists sort options as radio rows and passes a tap on a row, or on its radio button, to the
 * onItemClick lambda given at construction. The selection is held by the adapter rather than by
 * the items. submitWithSort stores it, and bind checks the radio whose item equals it. Labels come
 * from the sort type and, for price, from the direction as well.
 */
package ui.sort

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import model.SortModel
import model.SortModel.Direction
import model.SortModel.SortType
import ru.obterel.android.databinding.ItemSortBinding
import ru.obterel.android.R
import utils.inflate

class SortAdapter(private val onItemClick: (SortModel) -> Unit) :
    ListAdapter<SortModel, SortAdapter.SortViewHolder>(object : DiffUtil.ItemCallback<SortModel>() {
        override fun areItemsTheSame(oldItem: SortModel, newItem: SortModel): Boolean {
            // Two rows count as the same item when their directions match, and DiffUtil then uses
            // full equality to decide whether to rebind.
            return oldItem.direction == newItem.direction
        }

        override fun areContentsTheSame(oldItem: SortModel, newItem: SortModel): Boolean {
            return oldItem == newItem
        }
    }) {

    // bind compares this with ==, so a radio is checked only when a list item equals it.
    private var selectedItem: SortModel? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SortViewHolder {
        return SortViewHolder(parent.inflate(R.layout.item_sort, false), onItemClick)
    }

    override fun onBindViewHolder(holder: SortViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    fun submitWithSort(list: List<SortModel>, sortModel: SortModel) {
        // Set before submitList so that rows bound from the new list read the new selection. The
        // rows are rebound once it is in, as the diff does not see a selection that moved.
        this.selectedItem = sortModel
        // The callback runs after the diff has been applied and rebinds every row from 0 to
        // itemCount.
        submitList(list) { notifyItemRangeChanged(0, itemCount) }
    }

    // Declared inner so that bind can read selectedItem and the click handlers can call getItem.
    inner class SortViewHolder(view: View, private val onItemClick: (SortModel) -> Unit) :
        RecyclerView.ViewHolder(view) {

        private val binding = ItemSortBinding.bind(view)

        init {

            binding.root.setOnClickListener(::onRootClick)
            binding.radio.setOnClickListener(::onCheckClick)
        }

        private fun onRootClick(v: View) {
            // bindingAdapterPosition maps the click to whichever item currently sits in this row.
            onItemClick(getItem(bindingAdapterPosition))
        }

        private fun onCheckClick(v: View) {
            onItemClick(getItem(bindingAdapterPosition))
        }

        fun bind(item: SortModel) {
            binding.radio.isChecked = item == selectedItem
            // Any type not listed here, caught by the else branch, gets an empty label.
            binding.radio.text = when (item.sortType) {
                SortType.PRICE -> when (item.direction) {
                    Direction.ASK -> binding.root.context.getString(R.string.sort_price_to_high)
                    Direction.DESC -> binding.root.context.getString(R.string.sort_price_to_down)
                }

                SortType.TOP -> binding.root.context.getString(R.string.sort_by_popularity)
                SortType.RATING -> binding.root.context.getString(R.string.sort_by_rating)
                else -> ""
            }
        }
    }
}
