/*
 * Shows catalog items in a RecyclerView through a ListAdapter and turns taps into CatalogEvent
 * values passed to onEvent. DIFF_CALLBACK matches items by id, compares contents by equality and
 * emits the "ITEM_COUNT" payload whenever quantity differs; the payload-aware onBindViewHolder
 * then calls bindQuantity instead of a full bind. The holder is an inner class so it can read
 * onEvent and displayWidth. On displays 320 wide or less the photo is hidden and the title is
 * moved down.
 */
package app.catalog

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import ru.obterel.android.R
import zg.CatalogItem
import ru.obterel.android.databinding.CatalogItemBinding
import extensions.dp
import extensions.hide
import extensions.show
import catalog.CatalogEvent
import utils.ImageLoader
import utils.PriceFormatter

class CatalogAdapter(
    private val onEvent: (CatalogEvent) -> Unit,
    private val displayWidth: Int
) :
    ListAdapter<CatalogItem, CatalogAdapter.CatalogViewHolder>(DIFF_CALLBACK) {
    
    override fun onBindViewHolder(holder: CatalogViewHolder, position: Int) {
        val catalogItem = getItem(position)
        holder.bind(catalogItem)
    }
    
    /**
     * Partial binding:
     * при изменении количества нам достаточно обновить только счетчик.
     */
    override fun onBindViewHolder(holder: CatalogViewHolder, position: Int, payloads: MutableList<Any>) {
        // No payloads means a full rebind; the base three-argument version hands off to the
        // two-argument onBindViewHolder above.
        if (payloads.isEmpty()) {
            // full binding
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        // Only the first payload is inspected; any unknown value leaves the row untouched.
        when (payloads.getOrNull(index = 0)) {
            "ITEM_COUNT" -> holder.bindQuantity(getItem(position))
            else -> Unit
        }
    }
    
    /**
     * attachToParent is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CatalogViewHolder {
        return CatalogViewHolder(
            CatalogItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }
    
    inner class CatalogViewHolder(
        private val binding: CatalogItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        
        fun bind(item: CatalogItem) {
            binding.catalogTitle.setText(item.title)
            bindItem(model = item, parentId = null)
            // displayWidth is fixed for the adapter, so every holder takes the same branch and the
            // hidden photo and 16 dp top margin never need undoing. The title listener installed
            // here sends SHOW_CARD, the same event as the onDetailsClick listener it replaces.
            if (displayWidth <= 320) {
                binding.catalogPhotoCard.hide()
                val params = binding.catalogTitle.getLayoutParams() as ViewGroup.MarginLayoutParams
                params.setMargins(
                    0,
                    dp(16),
                    0,
                    0
                )
                binding.catalogTitle.setLayoutParams(params)
                binding.catalogTitle.setOnClickListener {
                    onEvent(CatalogEvent(item, CatalogEvent.Type.SHOW_CARD))
                }
            }
        }
        
        private fun bindItem(model: CatalogItem, parentId: Int?) {
            ImageLoader.loadImage(binding.catalogPhoto, model.imageUrl)
            
            // Setup price text
            if (model.hasPriceMultiplier) {
                // The price_multiplier string is used as a format pattern, with the formatted
                // price substituted into it.
                binding.priceLayout.catalogPrice.text = String.format(
                    binding.root.getContext().getString(R.string.price_multiplier),
                    PriceFormatter.format(model.price)
                )
            } else {
                binding.priceLayout.catalogPrice.setText(PriceFormatter.format(model.price))
            }
            
            // Setup old price
            if (model.oldPrice != null) {
                binding.priceLayout.catalogOldPrice.show()
                binding.priceLayout.catalogOldPrice.text =
                    binding.root.context.getString(
                        R.string.card_item_old_price,
                        PriceFormatter.formatFloat(model.oldPrice!!.toFloat())
                    )
                // setPaintFlags replaces all paint flags of the view with the strike-through flag
                // alone.
                binding.priceLayout.catalogOldPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG)
            } else {
                binding.priceLayout.catalogOldPrice.hide()
            }
            
            // Setup button
            binding.priceLayout.catalogPrice.setOnClickListener { onItemClick(model = model) }
            binding.priceLayout.btnAdd.setOnClickListener { onAddClick(model = model) }
            binding.priceLayout.btnRemove.setOnClickListener { onRemoveClick(model = model) }
            binding.catalogPhotoCard.setOnClickListener { onCardClick(model = model) }
            binding.catalogTitle.setOnClickListener { onDetailsClick(model = model) }
            
            // Runs last because it may hide catalogPrice again and rewrite its text, overriding
            // what was set above.
            bindQuantity(model = model)
        }
        
        private fun onItemClick(model: CatalogItem) {
            onEvent(
                CatalogEvent(
                    model, if (model.modifiers.isEmpty()) CatalogEvent.Type.ADD else CatalogEvent.Type.SHOW_CARD
                )
            )
        }
        
        private fun onAddClick(model: CatalogItem) {
            onEvent(CatalogEvent(model, CatalogEvent.Type.ADD))
        }
        
        private fun onRemoveClick(model: CatalogItem) {
            onEvent(CatalogEvent(model, CatalogEvent.Type.REMOVE))
        }
        
        private fun onCardClick(model: CatalogItem) {
            onEvent(CatalogEvent(model, CatalogEvent.Type.SHOW_CARD))
        }
        
        private fun onDetailsClick(model: CatalogItem) {
            onEvent(CatalogEvent(model, CatalogEvent.Type.SHOW_CARD))
        }
        
        fun bindQuantity(model: CatalogItem) {
            // Items with modifiers always show as zero, so they keep the plain price view. With
            // quantity 2.0 and no modifiers the add and remove buttons, counter price and quantity
            // label from formatCount(2.0, measureUnit) appear; with 0.0 only catalogPrice stays
            // visible. priceProgress is hidden in both branches.
            val cartItemQuantity = if (model.hasModifiers) 0.0 else model.quantity
            if (cartItemQuantity == 0.0) {
                binding.itemQuantity.hide()
                binding.priceLayout.priceProgress.setVisibility(View.GONE)
                binding.priceLayout.btnAdd.setVisibility(View.GONE)
                binding.priceLayout.btnRemove.setVisibility(View.GONE)
                binding.priceLayout.counterPrice.setVisibility(View.GONE)
                binding.priceLayout.catalogPrice.setVisibility(View.VISIBLE)
                binding.priceLayout.counterBackground.setVisibility(View.GONE)
                // The price text is set again here because the "ITEM_COUNT" partial update calls
                // this method alone, without bindItem.
                if (model.hasPriceMultiplier) {
                    binding.priceLayout.catalogPrice.text =
                        String.format(
                            binding.root.getContext().getString(R.string.price_multiplier),
                            PriceFormatter.format(model.price)
                        )
                } else {
                    binding.priceLayout.catalogPrice.setText(PriceFormatter.format(model.price))
                }
            } else {
                binding.priceLayout.priceProgress.setVisibility(View.GONE)
                binding.priceLayout.btnAdd.setVisibility(View.VISIBLE)
                binding.priceLayout.btnRemove.setVisibility(View.VISIBLE)
                binding.priceLayout.catalogPrice.setVisibility(View.GONE)
                binding.priceLayout.counterPrice.setVisibility(View.VISIBLE)
                binding.priceLayout.counterBackground.setVisibility(View.VISIBLE)
                binding.itemQuantity.show()
                binding.itemQuantity.text =
                    ImageLoader.formatCount(cartItemQuantity, model.measureUnit)
                binding.priceLayout.counterPrice.text = PriceFormatter.format(model.price)
            }
        }
    }
    
    companion object {
        private val DIFF_CALLBACK: DiffUtil.ItemCallback<CatalogItem> =
            object : DiffUtil.ItemCallback<CatalogItem>() {
                override fun areContentsTheSame(oldItem: CatalogItem, newItem: CatalogItem): Boolean {
                    // Relies on CatalogItem's equals; a false result makes DiffUtil ask
                    // getChangePayload.
                    return oldItem == newItem
                }
                
                override fun areItemsTheSame(
                    oldItem: CatalogItem,
                    newItem: CatalogItem
                ): Boolean {
                    return oldItem.id == newItem.id
                }
                
                override fun getChangePayload(oldItem: CatalogItem, newItem: CatalogItem): Any? {
                    // Any quantity difference, e.g. 1.0 to 2.0, yields "ITEM_COUNT", the string
                    // matched in onBindViewHolder; equal quantities return null, which makes
                    // RecyclerView perform a full rebind of the changed item.
                    return when (oldItem.quantity == newItem.quantity) {
                        true -> null
                        else -> "ITEM_COUNT"
                    }
                }
            }
    }
}
