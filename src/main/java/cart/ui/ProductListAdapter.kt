/*
 * Shows catalog products in a RecyclerView through a ListAdapter, which diffs each submitted list
 * with DIFF_CALLBACK. Row taps call the addToCart, removeFromCart and showProductCard lambdas
 * passed into the constructor, so the adapter itself changes no cart state. A full bind sets text
 * and click handlers, then bindPrice picks which price and quantity controls are visible.
 * refreshProductById sends a "PAYLOAD" change, and the payload overload then reruns only bindPrice
 * for that row.
 */
package cart.ui

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import model.CatalogItem
import ru.obterel.android.databinding.CatalogItemBinding
import extensions.hide
import extensions.show
import ru.obterel.android.R
import utils.ImageLoader
import utils.PriceFormatter

class ProductListAdapter(
        val addToCart: (product: CatalogItem) -> Unit,
        val removeFromCart: (product: CatalogItem) -> Unit,
        val showProductCard: (productId: Int) -> Unit
) : ListAdapter<CatalogItem, ProductListAdapter.ProductViewHolder>(DIFF_CALLBACK) {

    companion object {
        /**
         * Rows are matched by id. A matched row is rebound whenever the whole CatalogItem is not
         * equal, so a change in any field, such as quantity, triggers a rebind.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CatalogItem>() {
            override fun areItemsTheSame(oldItem: CatalogItem, newItem: CatalogItem): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: CatalogItem, newItem: CatalogItem): Boolean {
                return oldItem == newItem
            }
        }
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * With no payloads, the base class runs the full bind through the two-argument overload. When
     * the first payload is the "PAYLOAD" marker, only the price block is redrawn, and any other
     * payload leaves the row as it was. Only payloads[0] is inspected, so if several notifications
     * are merged, later payloads are ignored.
     */
    override fun onBindViewHolder(
        holder: ProductViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else if (payloads[0] == "PAYLOAD") {
            holder.bindPrice(getItem(position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = CatalogItemBinding.inflate(inflater, parent, false)
        return ProductViewHolder(binding)
    }

    inner class ProductViewHolder(private val binding: CatalogItemBinding) :
            RecyclerView.ViewHolder(binding.root) {

        fun bind(product: CatalogItem) {
            bindProduct(product, 0, null)
        }

        /**
         * bindPrice is called last because it decides which controls are visible, and it
         * overwrites priceText with the same string set above.
         */
        private fun bindProduct(product: CatalogItem, itemHeight: Int, parentId: Int?) {
            ImageLoader.loadImage(binding.productImage, product.imageUrl)

            binding.productTitle.text = product.title

            with(binding.root.context) {

                // card settings
                binding.root.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)

                if (product.byWeight) {
                    binding.controls.priceText.text = String.format(getString(R.string.product_card_by_weight),
                        PriceFormatter.formatPrice(product.price))
                } else {
                    binding.controls.priceText.text = PriceFormatter.formatPrice(product.price)
                }

                // Each handler captures the product bound now. The handlers are replaced on every
                // full bind, so a recycled holder acts on its current item.
                binding.root.setOnClickListener { view ->
                    handleProductClick(this@ProductListAdapter, product, view)
                }

                binding.controls.priceText.setOnClickListener { view ->
                    handleProductActionClick(product, this@ProductListAdapter, view)
                }

                binding.controls.plusButton.setOnClickListener { view ->
                    handleAddToCartClick(this@ProductListAdapter, product, view)
                }
                binding.controls.minusButton.setOnClickListener { view ->
                    handleRemoveFromCartClick(this@ProductListAdapter, product, view)
                }

                bindPrice(product)
            }
        }

        private fun handleProductClick(adapter: ProductListAdapter, product: CatalogItem, view: View) {
            adapter.showProductCard(product.id)
        }

        /**
         * Tapping the price on a by-weight product opens its card instead of adding it, so from
         * this button only piece items go straight into the cart.
         */
        private fun handleProductActionClick(product: CatalogItem, adapter: ProductListAdapter, view: View) {
            if (product.byWeight) {
                adapter.showProductCard(product.id)
            } else {
                adapter.addToCart(product)
            }
        }

        private fun handleAddToCartClick(adapter: ProductListAdapter, product: CatalogItem, view: View) {
            adapter.addToCart(product)
        }

        private fun handleRemoveFromCartClick(adapter: ProductListAdapter, product: CatalogItem, view: View) {
            adapter.removeFromCart(product)
        }

        /**
         * This also runs alone for payload rebinds, so both branches set every control they touch.
         * By-weight items are forced to amount 0.0 and always stay in the price-only state,
         * whatever their quantity.
         */
        fun bindPrice(model: CatalogItem) {
            val amount = if (model.byWeight) 0.0 else model.quantity
            if (model.oldPrice != null) {
                binding.controls.catalogOldPrice.show()
                binding.controls.catalogOldPrice.text =
                    binding.root.context
                        .getString(R.string.product_card_old_price, PriceFormatter.formatPrice(model.oldPrice))
                binding.controls.catalogOldPrice.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                binding.controls.catalogOldPrice.hide()
            }
            // For example, quantity 2.0 on a piece item takes the else branch: priceText is
            // hidden, plus, minus and total are shown, and formatCount(2.0, measureUnit) goes into
            // itemQuantity.
            if (amount == 0.0) {
                binding.itemQuantity.hide()
                binding.controls.badge.visibility = View.GONE
                binding.controls.plusButton.visibility = View.GONE
                binding.controls.minusButton.visibility = View.GONE
                binding.controls.totalPrice.visibility = View.GONE
                binding.controls.priceText.visibility = View.VISIBLE
                binding.controls.quantityLabel.visibility = View.GONE
                if (model.byWeight) {
                    binding.controls.priceText.text = String.format(
                            binding.root.context.getString(R.string.product_card_by_weight),
                            PriceFormatter.formatPrice(model.price))
                } else {
                    binding.controls.priceText.text = PriceFormatter.formatPrice(model.price)
                }
            } else {
                binding.controls.badge.visibility = View.GONE
                binding.controls.plusButton.visibility = View.VISIBLE
                binding.controls.minusButton.visibility = View.VISIBLE
                binding.controls.priceText.visibility = View.GONE
                binding.controls.totalPrice.visibility = View.VISIBLE
                binding.controls.quantityLabel.visibility = View.VISIBLE
                binding.itemQuantity.show()
                binding.itemQuantity.text = ImageLoader.formatCount(amount, model.measureUnit)
                // totalPrice receives model.price as formatted, not multiplied by amount.
                binding.controls.totalPrice.text =
                        PriceFormatter.formatPrice(model.price)
            }
        }
    }

    // Rebinds only the price block of the product with the given id
    fun refreshProductById(productId: Int) {
        // The position is looked up in currentList on each call because submitted lists can move
        // the item. The "PAYLOAD" string must match the check in onBindViewHolder exactly.
        val position = currentList.indexOfFirst { it.id == productId }
        notifyItemChanged(position, "PAYLOAD")
    }
}
