/*
 * Draws one cart row for a CartItem in a delegate-based RecyclerView list of mixed items. The
 * adapter claims positions that hold a CartItem and inflates the cart_item layout. Its holder then
 * fills the image, title, amount, price, optional old price, weight and modifier lines from the
 * model. Row taps and the add and remove buttons convert the item's mods into the type the
 * ModsListener expects and pass them with the item id.
 */
package cart.ui

import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import catalog.CartModItem
import ru.obterel.android.databinding.CartItemBinding
import delegate.DelegateAdapter
import model.CartItem
import extensions.hide
import extensions.inflate
import extensions.show
import modifiers.CartModifier
import ru.obterel.android.R
import utils.ImageLoader
import utils.PriceFormatter

/**
 * Delegate for CartItem rows inside a mixed List<Any>; isForViewType decides which positions it
 * claims.
 */
class CartItemAdapter(
    private val listener: ModsListener
) : DelegateAdapter<List<Any>>() {

    /**
     * The three row actions get the same CartItem.mods in different forms: add and remove get a
     * CartModifier list, and repeat gets a CartModItem list. Each list is mapped in bind.
     */
    interface ModsListener {
        fun onAddClick(itemId: Int, mods: List<CartModifier>)
        fun onRemoveClick(itemId: Int, mods: List<CartModifier>)
        fun onRepeatClick(itemId: Int, mods: List<CartModItem>)
    }

    override fun isForViewType(items: List<Any>, position: Int): Boolean {
        return items[position] is CartItem
    }

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return ModsViewHolder(parent.inflate(R.layout.cart_item))
    }

    override fun bindViewHolder(
        items: List<Any>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: List<Any>
    ) {
        // The cast holds only because isForViewType accepted this position; payloads are ignored, so
        // every bind redraws the whole row.
        val model = items[position] as CartItem
        (holder as ModsViewHolder).bind(model)
    }

    private inner class ModsViewHolder(containerView: View) :
        RecyclerView.ViewHolder(containerView) {

        private val binding = CartItemBinding.bind(containerView)

        fun bind(model: CartItem) {
            ImageLoader.loadImage(binding.image, model.imageUrl)

            // Listeners are set again on every bind, so a recycled holder reports the item it now
            // shows. The mods list is built when the tap happens, from the model captured here.
            binding.root.setOnClickListener { view ->
                val mods = model.mods.map { CartModItem(id = it.id, label = it.name, price = it.price) }
                listener.onRepeatClick(model.id, mods)
            }

            binding.removeButton.setOnClickListener { view ->
                val mods = model.mods.map { CartModifier(it.id, it.name, it.price, it.label) }
                listener.onRemoveClick(model.id, mods)
            }
            binding.addButton.setOnClickListener { view ->
                val mods = model.mods.map { CartModifier(it.id, it.name, it.price, it.label) }
                listener.onAddClick(model.id, mods)
            }

            // The struck-through old price appears only when it exists and differs from the
            // current price converted to Float. For example, oldPrice 120.0 with price 100 shows
            // it, while oldPrice 100.0 with price 100 hides it.
            if ((model.oldPrice != null) && model.oldPrice != model.price.toFloat()) {
                binding.productDiscount.show()
                binding.productDiscount.text =
                    binding.root.context
                        .getString(R.string.product_card_old_price, PriceFormatter.formatPrice(model.oldPrice!!))
                binding.productDiscount.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                binding.productDiscount.hide()
            }

            binding.titleText.text = model.name

            val formattedAmount = ImageLoader.formatCount(model.amount, model.unit)
            binding.amountText.text = "%s".format(formattedAmount)
            binding.priceText.text = PriceFormatter.formatPrice(model.price)
            // A null or blank weight hides the view, so no empty line is shown.
            if (model.weight.isNullOrBlank()) {
                binding.productWeight.hide()
            } else {
                binding.productWeight.text = "%s".format(model.weight)
                binding.productWeight.show()
            }

            // Each mod becomes a "+ label" line, with newlines only between lines. Labels Cheese
            // and Bacon give two lines and no trailing newline. With no mods, the view is hidden,
            // so a recycled row does not show old modifier text.
            if (model.mods.isNotEmpty()) {
                binding.productMods.show()
                val text = StringBuilder()
                for ((index, mod) in model.mods.withIndex()) {
                    text.append("+ " + mod.label)
                    if (index != model.mods.size - 1) {
                        text.append("\n")
                    }
                }
                binding.productMods.text = text
            } else {
                binding.productMods.hide()
            }
        }
    }
}
