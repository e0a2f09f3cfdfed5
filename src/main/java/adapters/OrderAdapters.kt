/*
 * Collects the order screen's list adapters, all built on LineHolder, which renders one text line
 * of name, count and price. Three are ListAdapters: they take lists through submitList and are
 * diffed by item id through the shared diff helper. The LinesAdapter family instead replaces its
 * list whole and redraws, and its subclasses add behaviour in onBind.
 */
package adapters

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import ru.obterel.android.R
import uimodel.AdditionalProduct
import uimodel.OrderProduct
import utils.PriceFormatter

/** A line of an order's list: "name × count  price". */
class LineHolder(parent: ViewGroup) : RecyclerView.ViewHolder(TextView(parent.context).apply {
    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    val padding = resources.getDimensionPixelSize(R.dimen.order_line_padding)
    setPadding(padding, padding, padding, padding)
}) {
    // The line's format comes from the order_line string resource, filled with the name, the count
    // and the formatted price, in that order.
    fun bind(name: String, count: Int, price: Float) {
        (itemView as TextView).text = itemView.context.getString(R.string.order_line, name, count, PriceFormatter.format(price))
    }
}

/**
 * Builds an item callback whose identity comes from the given key, such as OrderProduct::id.
 * Contents are compared with equals.
 */
private fun <T : Any> diff(id: (T) -> Any) = object : DiffUtil.ItemCallback<T>() {
    override fun areItemsTheSame(oldItem: T, newItem: T) = id(oldItem) == id(newItem)

    // Silences the lint warning about comparing items with equals inside a generic callback.
    @Suppress("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: T, newItem: T) = oldItem == newItem
}

/** The products of the order; a tap opens the product's card. */
class OrderProductsAdapter(private val onClick: (OrderProduct) -> Unit) :
    ListAdapter<OrderProduct, LineHolder>(diff(OrderProduct::id)) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = LineHolder(parent)

    override fun onBindViewHolder(holder: LineHolder, position: Int) {
        val product = getItem(position)
        holder.bind(product.name, product.count, product.price)
        holder.itemView.setOnClickListener { onClick(product) }
    }
}

/** The products of the order that are not available now. */
class RelatedProductsAdapter : ListAdapter<OrderProduct, LineHolder>(diff(OrderProduct::id)) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = LineHolder(parent)

    override fun onBindViewHolder(holder: LineHolder, position: Int) {
        val product = getItem(position)
        holder.bind(product.name, product.count, product.price)
        // Dimmed to half opacity to set unavailable products apart; no click listener is set.
        holder.itemView.alpha = 0.5f
    }
}

/** The additional products of the order (sauces, cutlery...). */
class AdditionalProductsAdapter : ListAdapter<AdditionalProduct, LineHolder>(diff(AdditionalProduct::id)) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = LineHolder(parent)

    override fun onBindViewHolder(holder: LineHolder, position: Int) {
        val product = getItem(position)
        holder.bind(product.name, product.count, product.price)
    }
}

/** A list of lines that is replaced as a whole. */
abstract class LinesAdapter<T>(private val line: (T) -> Triple<String, Int, Float>) : RecyclerView.Adapter<LineHolder>() {

    private var items: List<T> = emptyList()

    @Suppress("NotifyDataSetChanged")
    fun setItems(items: List<T>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = LineHolder(parent)

    override fun onBindViewHolder(holder: LineHolder, position: Int) {
        // The line function maps an item to its name, count and price, so each subclass only says
        // where those values come from.
        val (name, count, price) = line(items[position])
        holder.bind(name, count, price)
        // Runs after the text is bound, so a subclass can add a listener or a style on top.
        onBind(holder, items[position])
    }

    open fun onBind(holder: LineHolder, item: T) = Unit
}

/** The products of a finished order. */
class ProductsAdapter : LinesAdapter<OrderProduct>({ Triple(it.name, it.count, it.price) })

/** The products of a finished order with their cards a tap away. */
class ProductCardsAdapter(private val onClick: (OrderProduct) -> Unit) : LinesAdapter<OrderProduct>({ Triple(it.name, it.count, it.price) }) {
    // A fresh listener is set on every bind, so a recycled row opens the product it now shows.
    override fun onBind(holder: LineHolder, item: OrderProduct) {
        holder.itemView.setOnClickListener { onClick(item) }
    }
}

/** The additional products of a finished order. */
class AdditionalsAdapter : LinesAdapter<AdditionalProduct>({ Triple(it.name, it.count, it.price) })
