package ru.obterel.android.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import model.Order
import ru.obterel.android.databinding.ItemOrderScoreBinding

/** The points an order can be rated on; each toggle gives (selected, the point's id). */
class OrderScoreAdapter(private val onChange: (Boolean, Int) -> Unit) :
    ListAdapter<Order.Criterion, OrderScoreAdapter.ViewHolder>(object : DiffUtil.ItemCallback<Order.Criterion>() {
        override fun areItemsTheSame(oldItem: Order.Criterion, newItem: Order.Criterion) = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: Order.Criterion, newItem: Order.Criterion) = oldItem == newItem
    }) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemOrderScoreBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val criterion = getItem(position)
        with(holder.binding.criterion) {
            setOnCheckedChangeListener(null)
            text = criterion.title
            isChecked = criterion.selected == 1
            setOnCheckedChangeListener { _, checked -> onChange(checked, criterion.id) }
        }
    }

    class ViewHolder(val binding: ItemOrderScoreBinding) : RecyclerView.ViewHolder(binding.root)
}
