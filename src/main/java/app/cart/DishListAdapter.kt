/*
 * Shows a promo event's dishes in a list adapter whose items are diffed by id. The header is not
 * an item of its own; it is drawn inside the first row. setHeader stores the text and rebinds only
 * row 0, so the list itself never changes.
 */
package app.cart

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import extensions.hide
import extensions.show
import model.PromoEvent
import ru.obterel.android.databinding.ItemPromoDishBinding
import utils.ImageLoader
import utils.PriceFormatter

/** The dishes of a promo event, the first row headed by the event's text. */
class DishListAdapter : ListAdapter<PromoEvent.Item, DishListAdapter.ViewHolder>(DIFF) {

    /**
     * Shown only on the row at position 0; a null or empty value hides it there as well.
     */
    private var header: String? = null

    class ViewHolder(val binding: ItemPromoDishBinding) : RecyclerView.ViewHolder(binding.root)

    fun setHeader(header: String?) {
        this.header = header
        /**
         * Only the first row shows the header, so rebinding that row is enough. With no rows,
         * nothing is rebound now, and the next bind of row 0 picks up the text.
         */
        if (itemCount > 0) notifyItemChanged(0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemPromoDishBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val dish = getItem(position)
        with(holder.binding) {
            if (position == 0 && !header.isNullOrEmpty()) {
                headerText.text = header
                headerText.show()
            } else {
                // Every other row hides the header explicitly, because a recycled holder may still
                // be showing it from position 0.
                headerText.hide()
            }
            title.text = dish.text
            // A dish without a price shows empty text rather than the word null.
            price.text = dish.price?.let { PriceFormatter.formatPrice(it) }.orEmpty()
            ImageLoader.loadImage(image, dish.imageUrl)
        }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<PromoEvent.Item>() {
            override fun areItemsTheSame(oldItem: PromoEvent.Item, newItem: PromoEvent.Item) = oldItem.id == newItem.id

            // Items are compared with equals, so a changed field rebinds its row only when equals
            // notices the change.
            override fun areContentsTheSame(oldItem: PromoEvent.Item, newItem: PromoEvent.Item) = oldItem == newItem
        }
    }
}
