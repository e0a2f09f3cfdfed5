/*
 * Shows a list of gift items, each row with a name, an image, a count and minus and plus buttons,
 * and turns button taps into quantity events for the caller. Incoming lists are diffed by id and
 * by full equality. Each view holder gets the callback passed to the adapter, and every bind
 * rewires its click listeners and restyles both buttons from the item's canDecrease and
 * canIncrease. The adapter never changes a count itself; the shown count changes only when a new
 * list is submitted.
 */
package app.cart

import ru.obterel.android.databinding.ItemGiftBinding
import ru.obterel.android.R
import model.GiftItem
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import utils.ImageLoader

class GiftQuantityAdapter(private val onChangeQuantity: (event: OnChangeQuantityEvent) -> Unit) :
    ListAdapter<GiftItem, GiftQuantityAdapter.GiftViewHolder>(
        object : DiffUtil.ItemCallback<GiftItem>() {
            /**
             * Rows are matched by id, so an item whose count changed counts as the same row and is
             * rebound in place rather than removed and reinserted.
             */
            override fun areItemsTheSame(oldItem: GiftItem, newItem: GiftItem): Boolean {
                return oldItem.id == newItem.id
            }

            /**
             * Any difference that GiftItem's equals detects, a new count included, makes the row
             * rebind.
             */
            override fun areContentsTheSame(oldItem: GiftItem, newItem: GiftItem): Boolean {
                return oldItem == newItem
            }
        }
    ) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftViewHolder {
        val binding =
            ItemGiftBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return GiftViewHolder(binding, onChangeQuantity)
    }

    override fun onBindViewHolder(holder: GiftViewHolder, position: Int) {
        holder.bind(getItem(position))
    }


    class GiftViewHolder(
        private val binding: ItemGiftBinding,
        private val onQuantityChange: (event: OnChangeQuantityEvent) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Listeners are set again on every bind because holders are recycled; each closure
         * captures the item passed here, so a tap sends the id of the item last bound to this
         * holder.
         */
        fun bind(itemGift: GiftItem) {
            binding.title.text = itemGift.name
            ImageLoader.loadImage(binding.giftImage, itemGift.imageUrl)
            binding.quantityText.text = itemGift.count.toString()
            binding.apply {
                decrementButton.setOnClickListener { view -> onDecrementClick(this@GiftViewHolder, itemGift, view) }
                incrementButton.setOnClickListener { view -> onIncrementClick(this@GiftViewHolder, itemGift, view) }
            }

            // Both branches set the tint and the background, so a recycled holder never keeps the
            // look of the row it showed before: a blocked button is grey with no background, an
            // allowed one is black on the rounded white shape.
            if (!itemGift.canDecrease()) {
                binding.decrementButton.setColorFilter(ContextCompat.getColor(binding.root.context, R.color.grey_40))
                binding.decrementButton.background = null
            } else {
                binding.decrementButton.setColorFilter(ContextCompat.getColor(binding.root.context, R.color.black))
                binding.decrementButton.background =
                    ContextCompat.getDrawable(binding.root.context, R.drawable.shape_bg_white_r_8)
            }
            if (!itemGift.canIncrease()) {
                binding.incrementButton.setColorFilter(ContextCompat.getColor(binding.root.context, R.color.grey_40))
                binding.incrementButton.background = null
            } else {
                binding.incrementButton.setColorFilter(ContextCompat.getColor(binding.root.context, R.color.black))
                binding.incrementButton.background =
                    ContextCompat.getDrawable(binding.root.context, R.drawable.shape_bg_white_r_8)
            }

            // A disabled button does not fire its listener, so no Decrement or Increment event is
            // sent past the limits set by canDecrease and canIncrease.
            binding.decrementButton.isEnabled = itemGift.canDecrease()
            binding.incrementButton.isEnabled = itemGift.canIncrease()
        }

        /**
         * Only the item's id goes into the event; working out the new count is left to the
         * receiver of onQuantityChange.
         */
        private fun onIncrementClick(viewHolder: GiftViewHolder, model: GiftItem, view: View) {
            viewHolder.onQuantityChange.invoke(OnChangeQuantityEvent.Increment(model.id))
        }

        private fun onDecrementClick(viewHolder: GiftViewHolder, model: GiftItem, view: View) {
            viewHolder.onQuantityChange.invoke(OnChangeQuantityEvent.Decrement(model.id))
        }

    }
}
