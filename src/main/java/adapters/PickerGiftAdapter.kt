/*
 * Lists a promo event's gifts with their name and image, and marks the gifts whose count is above
 * zero as picked. A tap only reports the gift id; the owner decides whether that picks or unpicks
 * the gift and submits the new list, which is diffed by gift id.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import model.GiftItem
import ru.obterel.android.databinding.ItemGiftPickerBinding
import utils.ImageLoader

/** The gifts of a promo event to pick one of: a tap picks a gift, or unpicks the picked one. */
class PickerGiftAdapter(private val onPick: (Int) -> Unit) : ListAdapter<GiftItem, PickerGiftAdapter.ViewHolder>(DIFF) {

    class ViewHolder(val binding: ItemGiftPickerBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemGiftPickerBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val gift = getItem(position)
        with(holder.binding) {
            title.text = gift.name
            ImageLoader.loadImage(giftImage, gift.imageUrl)
            // Picked is derived from the count: a count of 1 checks the box, and 0 clears it.
            picked.isChecked = gift.count > 0
            root.setOnClickListener { onPick(gift.id) }
        }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<GiftItem>() {
            override fun areItemsTheSame(oldItem: GiftItem, newItem: GiftItem) = oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: GiftItem, newItem: GiftItem) = oldItem == newItem
        }
    }
}
