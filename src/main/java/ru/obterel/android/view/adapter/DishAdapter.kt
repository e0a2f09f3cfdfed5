package ru.obterel.android.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import mh.RatingEvent
import mh.RatingItem
import mh.RatingState
import ru.obterel.android.databinding.ItemDishScoreBinding

/** A dish of the order to rate. */
typealias Dish = RatingItem

/** A tap on one of a dish's marks. */
typealias DishScoreClickEvent = RatingEvent

/** The order's dishes, each with a good, a neutral and a bad mark. */
class DishAdapter(private val onEvent: (DishScoreClickEvent) -> Unit) :
    ListAdapter<Dish, DishAdapter.ViewHolder>(object : DiffUtil.ItemCallback<Dish>() {
        override fun areItemsTheSame(oldItem: Dish, newItem: Dish) = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: Dish, newItem: Dish) = oldItem == newItem
    }) {

    private var checked: Int? = null

    /** Marks the row at this position as the one just changed. */
    fun setChecked(position: Int) {
        checked = position
        notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemDishScoreBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val dish = getItem(position)
        with(holder.binding) {
            dishTitle.text = dish.title
            good.isSelected = dish.state == RatingState.Good
            bad.isSelected = dish.state == RatingState.Bad
            neutral.isSelected = dish.state == RatingState.Neutral
            good.setOnClickListener { onEvent(RatingEvent.First(dish.id, dish.value)) }
            bad.setOnClickListener { onEvent(RatingEvent.Second(dish.id, dish.value)) }
            neutral.setOnClickListener { onEvent(RatingEvent.Third(dish.id, dish.value)) }
        }
    }

    class ViewHolder(val binding: ItemDishScoreBinding) : RecyclerView.ViewHolder(binding.root)
}
