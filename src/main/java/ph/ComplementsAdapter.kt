/*
 * A list delegate that claims Cart.Product items from the cart's mixed list and shows each as one
 * plain text row with its title and the total count over its options.
 */
package ph

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import delegate.DelegateAdapter
import extensions.inflate
import model.Cart
import ru.obterel.android.R

/**
 * Rows of the cart's complements (the products it offers on its own, as sauces and cutlery): the
 * title and how many are chosen.
 */
class ComplementsAdapter : DelegateAdapter<List<Any>>() {

    /** Hears about taps on the complements and modifiers rows; nothing by default. */
    interface Listener {
        /**
         * The default body means an implementer overrides only what it needs; ModsAdapter sends
         * modifier taps here with the modifier's id.
         */
        fun onComplementClick(id: Int) = Unit
    }

    override fun isForViewType(items: List<Any>, position: Int): Boolean = items[position] is Cart.Product

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(parent.inflate(R.layout.item_cart_text_row)) {}

    override fun bindViewHolder(items: List<Any>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        // Example: title Sauce with option counts 1 and 2 reads "Sauce 3"; a null title gives "
        // 3".
        val product = items[position] as Cart.Product
        (holder.itemView as TextView).text = "${product.title.orEmpty()} ${product.options.sumOf { it.count }}"
    }
}
