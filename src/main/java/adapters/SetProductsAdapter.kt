/*
 * Lists the products of a set with a photo and a title, and reports the product that is tapped.
 * setProducts replaces the list and redraws every row.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import model.CatalogItem
import ru.obterel.android.R
import ru.obterel.android.databinding.ItemSetProductBinding
import utils.ImageLoader

/** The products of a set; a tap opens the product. */
class SetProductsAdapter(private val onClick: (CatalogItem.Product) -> Unit) : RecyclerView.Adapter<SetProductsAdapter.Holder>() {

    private var products: List<CatalogItem.Product> = emptyList()

    fun setProducts(products: List<CatalogItem.Product>) {
        this.products = products
        notifyDataSetChanged()
    }

    override fun getItemCount() = products.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemSetProductBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val product = products[position]
        // The count is appended only when it is above one: a count of 2 shows "Title × 2", while a
        // count of 1 or 0 shows the bare title.
        holder.binding.productTitle.text = if (product.count > 1) "${product.title} × ${product.count}" else product.title
        ImageLoader.load(holder.binding.productPhoto, product.imageUrl, R.drawable.ic_food_placeholder)
        // The listener is set on each bind, so a recycled row reports the product it now shows.
        holder.binding.root.setOnClickListener { onClick(product) }
    }

    class Holder(val binding: ItemSetProductBinding) : RecyclerView.ViewHolder(binding.root)
}
