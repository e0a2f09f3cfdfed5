/*
 * ListAdapter for the order history. DiffUtil matches orders by id and redraws a row when any
 * field differs. Each row is built in code as a vertical LinearLayout whose children are, in
 * order, the title, status, price and rate button, and Holder reads them back by index. Binding
 * fills those views and sends taps to onEvent as Rate or Open.
 */
package mh

import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import gh.ColorPalette
import model.Order
import ru.obterel.android.R
import utils.DateFormatter
import utils.PriceFormatter

/**
 * The customer's orders: number and date, status, total, and "Rate" for an order that can still be
 * rated. A tap on an order or on "Rate" goes to onEvent.
 */
class OrdersAdapter(
    private val onEvent: (RatingEvent) -> Unit,
    private val colorPalette: ColorPalette,
) : ListAdapter<Order, OrdersAdapter.Holder>(object : DiffUtil.ItemCallback<Order>() {
    override fun areItemsTheSame(oldItem: Order, newItem: Order) = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: Order, newItem: Order) = oldItem == newItem
}) {

    // The order of the children here must match the getChildAt indexes below; adding or moving a
    // view shifts them.
    class Holder(parent: ViewGroup) : RecyclerView.ViewHolder(LinearLayout(parent.context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val padding = resources.getDimensionPixelSize(R.dimen.order_line_padding)
        setPadding(padding, padding, padding, padding)
        addView(TextView(context))
        addView(TextView(context))
        addView(TextView(context))
        addView(Button(context).apply { setText(R.string.orders_history_rate) })
    }) {
        private val layout = itemView as LinearLayout
        val title = layout.getChildAt(0) as TextView
        val status = layout.getChildAt(1) as TextView
        val price = layout.getChildAt(2) as TextView
        val rate = layout.getChildAt(3) as Button
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(parent)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val order = getItem(position)
        val context = holder.itemView.context
        // Cancelled or archived counts as finished. This choice sets the status colour and makes
        // Open report the order as not current.
        val finished = order.isCancelled || order.isArchived
        holder.title.text = context.getString(
            R.string.orders_history_title,
            order.number,
            DateFormatter.format(DateFormatter.Pattern.DATE_FULL_DATE_WITH_TIME, order.createdAt, order.timeZone)
        )
        holder.status.text = order.status?.title
        holder.status.setTextColor(colorPalette.orderStatus(order.isCancelled, finished))
        holder.price.text = PriceFormatter.format(order.totalPrice)
        // Shown only while canRate holds and the order is not rated yet.
        holder.rate.isVisible = order.canRate() && !order.isRated
        holder.rate.setOnClickListener { onEvent(RatingEvent.Rate(order.id)) }
        // Open carries !finished as isCurrent, so a cancelled or archived order opens as a past
        // order.
        holder.itemView.setOnClickListener { onEvent(RatingEvent.Open(order.id, !finished)) }
    }
}
