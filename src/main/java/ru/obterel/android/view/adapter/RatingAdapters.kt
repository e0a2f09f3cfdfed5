/*
 * Two RecyclerView list adapters for rating an order. Both build their rows in code and diff
 * submitted lists by id. DishAdapter shows each dish with three mark buttons and reports taps as
 * RatingEvent values that carry the dish and product ids. It does not change its items itself, so
 * the caller submits an updated list or calls setChecked. OrderScoreAdapter shows one checkbox per
 * criterion and passes each change to onChange.
 */
package ru.obterel.android.view.adapter

import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import mh.RatingEvent
import mh.RatingItem
import mh.RatingState
import model.Order
import ru.obterel.android.R

/** A dish of the order being rated. */
typealias Dish = RatingItem

/** A mark given to a dish: Good, Bad or Neutral. */
typealias DishScoreClickEvent = RatingEvent

/** The dishes of the order, each with its three marks; the chosen one is checked. */
class DishAdapter(private val onEvent: (DishScoreClickEvent) -> Unit) : ListAdapter<Dish, DishAdapter.Holder>(object : DiffUtil.ItemCallback<Dish>() {
    override fun areItemsTheSame(oldItem: Dish, newItem: Dish) = oldItem.id == newItem.id

    /**
     * Rows with the same id are the same item; any other difference under equals rebinds that row.
     */
    override fun areContentsTheSame(oldItem: Dish, newItem: Dish) = oldItem == newItem
}) {

    class Holder(parent: ViewGroup) : RecyclerView.ViewHolder(LinearLayout(parent.context).apply {
        orientation = LinearLayout.HORIZONTAL
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        /**
         * The title takes the free width by weight. The three buttons follow in Good, Bad, Neutral
         * order, and marks, states and the click mapping all rely on that order.
         */
        addView(TextView(context), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        listOf(R.string.dish_score_good, R.string.dish_score_bad, R.string.dish_score_neutral).forEach { text ->
            addView(Button(context).apply { setText(text) })
        }
    }) {
        private val layout = itemView as LinearLayout
        val title = layout.getChildAt(0) as TextView
        // Children 1 to 3 are the buttons, since child 0 is the title.
        val marks = (1..3).map { layout.getChildAt(it) as Button }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(parent)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val dish = getItem(position)
        holder.title.text = dish.title
        val states = listOf(RatingState.Good, RatingState.Bad, RatingState.Neutral)
        holder.marks.forEachIndexed { index, button ->
            button.isSelected = dish.state == states[index]
            // Listeners are replaced on every bind, so a recycled holder reports the dish it now
            // shows.
            button.setOnClickListener {
                onEvent(
                    when (index) {
                        0 -> RatingEvent.Good(dish.id, dish.productId)
                        1 -> RatingEvent.Bad(dish.id, dish.productId)
                        else -> RatingEvent.Neutral(dish.id, dish.productId)
                    }
                )
            }
        }
    }

    /** Redraws the row at the position, whose mark changed. */
    fun setChecked(position: Int) = notifyItemChanged(position)
}

/** The criteria of the order's score, each checked or not; a change goes to onChange(checked, criterion id). */
class OrderScoreAdapter(private val onChange: (Boolean, Int) -> Unit) :
    ListAdapter<Order.Criterion, OrderScoreAdapter.Holder>(object : DiffUtil.ItemCallback<Order.Criterion>() {
        override fun areItemsTheSame(oldItem: Order.Criterion, newItem: Order.Criterion) = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: Order.Criterion, newItem: Order.Criterion) = oldItem == newItem
    }) {

    class Holder(parent: ViewGroup) : RecyclerView.ViewHolder(CheckBox(parent.context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    })

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(parent)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val criterion = getItem(position)
        val box = holder.itemView as CheckBox
        // The listener is cleared first, so setting isChecked on a recycled box does not fire the
        // previous criterion's listener with an old id.
        box.setOnCheckedChangeListener(null)
        box.text = criterion.title
        // Only selected equal to 1 checks the box; any other value leaves it clear.
        box.isChecked = criterion.selected == 1
        box.setOnCheckedChangeListener { _, checked -> onChange(checked, criterion.id) }
    }
}
