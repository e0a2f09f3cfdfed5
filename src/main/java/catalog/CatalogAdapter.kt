/*
 * Shows the catalog as an outer list of categories. Each row owns an inner products adapter and
 * keeps it when the row is recycled. A change to one product's count goes through the outer
 * adapter as a payload that holds the product's index in its category, and the row forwards it to
 * its inner adapter as "ITEM_COUNT". The outer rows are not rebound.
 */
package catalog

import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import model.ExcludedItem
import ru.obterel.android.databinding.ItemCatalogCategoryBinding
import zg.CatalogItem
import zg.CategoryKey
import app.catalog.CatalogAdapter as ProductsAdapter

/**
 * The catalog: one row per category, its title over the list of its products.
 */
class CatalogAdapter(
    private val displayMetrics: DisplayMetrics,
    private val onEvent: (CatalogEvent) -> Unit
) : RecyclerView.Adapter<CatalogAdapter.ViewHolder>() {

    /**
     * Holds the caller's list itself, not a copy, so later outside changes reach getItemCount
     * without a notify.
     */
    private var items: MutableList<Pair<CategoryKey, List<CatalogItem>>> = mutableListOf()

    fun setItems(items: MutableList<Pair<CategoryKey, List<CatalogItem>>>) {
        this.items = items
        // Rebinds every category row; fine-grained updates go through updateItem.
        notifyDataSetChanged()
    }

    /** Redraws the count of one product of one category. */
    fun updateItem(categoryPosition: Int, itemPosition: Int) {
        // A product missing from the category gives index -1 from indexOfFirst and is skipped
        // here.
        if (categoryPosition in items.indices && itemPosition >= 0) {
            // The product index travels as the payload and is read back in the three-argument
            // onBindViewHolder.
            notifyItemChanged(categoryPosition, itemPosition)
        }
    }

    /** Redraws the product wherever its category shows it, after its cart lines changed. */
    fun updateExcludedItem(itemId: Int, categoryId: Int, excludedItem: ExcludedItem?) {
        // Checks every row, so a category that appears twice is redrawn in both places.
        items.forEachIndexed { position, (category, products) ->
            if (category.id == categoryId) updateItem(position, products.indexOfFirst { it.id == itemId })
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemCatalogCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val (category, products) = items[position]
        holder.binding.title.text = category.title
        holder.products.submitList(products)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // No payload means a full bind, which super passes on to the two-argument overload.
        if (payloads.isEmpty()) return super.onBindViewHolder(holder, position, payloads)
        // Only Int payloads are used. Several updates merged into one bind each redraw their
        // product.
        payloads.filterIsInstance<Int>().forEach { holder.products.notifyItemChanged(it, "ITEM_COUNT") }
    }

    inner class ViewHolder(val binding: ItemCatalogCategoryBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Created once per holder with the screen width and reused for whichever category the
         * holder shows next.
         */
        val products = ProductsAdapter(onEvent, displayMetrics.widthPixels)

        init {
            binding.recycler.layoutManager = LinearLayoutManager(binding.root.context)
            // With nested scrolling off, the inner list scrolls only as part of the outer one.
            binding.recycler.isNestedScrollingEnabled = false
            binding.recycler.adapter = products
        }
    }
}
