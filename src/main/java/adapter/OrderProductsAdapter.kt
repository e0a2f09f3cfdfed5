/*
 * Lists order products as LineHolder rows of name, count and price. The list is given at
 * construction, the adapter has no way to replace it, and its rows set no click listener.
 */
package adapter

import adapters.LineHolder
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import uimodel.OrderProduct

/** The products of a finished order. */
class OrderProductsAdapter(private val products: List<OrderProduct>) : RecyclerView.Adapter<LineHolder>() {

    override fun getItemCount() = products.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = LineHolder(parent)

    override fun onBindViewHolder(holder: LineHolder, position: Int) {
        val product = products[position]
        holder.bind(product.name, product.count, product.price)
    }
}
