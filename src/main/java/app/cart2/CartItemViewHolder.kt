/*
 * Binds one cart entry from a CatalogItemModel into a CartItemBinding row and reports taps as
 * CartAdapter.Action values through the action callback. bind is the single entry point: it loads
 * the image, installs listeners that capture the current item, then fills price, texts, count,
 * rating and labels. Items with modifiers are handled differently: their count badge is suppressed
 * and the increment button opens the card instead of adding. isSmallItem is fixed for the holder's
 * lifetime; it limits the title once at construction and is passed on to the labels view on each
 * bind.
 */
package app.cart2

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ru.obterel.android.R
import ru.obterel.android.model.CatalogItemModel
import com.bumptech.glide.Glide
import ru.obterel.android.databinding.CartItemBinding
import extensions.hide
import extensions.show
import imaging.ImageOptions
import presentation.ItemType
import java.util.Locale

class CartItemViewHolder(
    private val binding: CartItemBinding,
    private val action: (CartAdapter.Action) -> Unit,
    private val isSmallItem: Boolean
) : RecyclerView.ViewHolder(binding.root) {

    init {
        if (isSmallItem) {
            // Done once in init because isSmallItem never changes for this holder, so the
            // three-line limit holds across every rebind.
            binding.tvTitle.setMaxLines(3)
        }
    }

    private fun loadImage(url: String) {
        // Placeholder and error use the same drawable, so a loading image and a failed one look
        // identical.
        Glide
            .with(binding.root.getContext())
            .load(url)
            .transition(ImageOptions.transition())
            .placeholder(R.drawable.no_photo_big)
            .error(R.drawable.no_photo_big)
            .into(binding.ivPhoto)
    }

    private fun bindTexts(title: String, countAndWeight: String, selfDiscountPercent: Int?) {
        binding.tvTitle.setText(title)
        binding.tvCountAndWeight.setText(countAndWeight)
        // Text is set only when a percent exists; whether the view is shown is decided separately
        // in bindCount, which hides it for a null or non-positive percent.
        if (selfDiscountPercent != null) {
            binding.tvDiscountSelf.setText(
                binding
                    .root
                    .getContext()
                    .getString(R.string.card_item_self_discount_percent, selfDiscountPercent)
            )
        }
    }

    private fun bindPrice(hasModifiers: Boolean, price: Double, discountPrice: Float?) {
        binding.counterView.setPrice(price)
        binding.counterView.setDiscountPrice(discountPrice)
        binding.counterView.setHaveModifiers(hasModifiers)
    }

    /**
     * Listeners are reinstalled on every bind so their closures capture the item now shown, not
     * the one from a recycled position.
     */
    private fun bindClickListeners(item: CatalogItemModel) {
        with(binding) {
            counterView.setOnIncrementButtonClickListener { onIncrementClick(this@CartItemViewHolder, item) }
            counterView.setOnDecrementButtonClickListener { onDecrementClick(this@CartItemViewHolder, item) }
            cardContainer.setOnClickListener { view ->
                onCardClick(
                    this@CartItemViewHolder,
                    item,
                    view
                )
            }
        }
    }

    private fun onIncrementClick(holder: CartItemViewHolder, item: CatalogItemModel) {
        // Items without modifiers go straight to Add; items with modifiers get ShowCard, the same
        // action a card tap sends.
        holder.action(
            when {
                (!item.hasModifiers) -> CartAdapter.Action.Add(item)
                else -> CartAdapter.Action.ShowCard(item)
            }
        )
    }

    private fun onDecrementClick(holder: CartItemViewHolder, item: CatalogItemModel) {
        holder.action(CartAdapter.Action.Remove(item))
    }

    private fun onCardClick(holder: CartItemViewHolder, item: CatalogItemModel, view: View) {
        holder.action(CartAdapter.Action.ShowCard(item))
    }

    private fun bindRating(rating: Float) {
        // Exactly 10 prints without decimals; any other value gets one decimal place, with
        // Locale.US so the separator is always a dot, e.g. 7.0f gives "7.0" and 10.0f gives "10".
        val formattedRating =
            if (rating == 10.0f) "10"
            else String.format(Locale.US, "%.01f", rating)
        binding.tvRating.setText(formattedRating)
    }

    private fun setDiscountSelfVisible(show: Boolean) {
        binding.tvDiscountSelf.setVisibility(if (show) View.VISIBLE else View.GONE)
    }

    private fun bindCount(cartCount: Int, hasModifiers: Boolean, selfDiscountPercent: Int?) {
        // Modifier items count as zero for the badge while the counter still gets the real
        // cartCount: hasModifiers with cartCount 3 hides tvCount but calls setCount(3). The
        // self-discount label shows only at badge count 0 with a positive percent, e.g. count 0
        // and 5 percent shows it, count 2 hides it.
        val showCount = if (hasModifiers) 0 else cartCount
        setDiscountSelfVisible(
            (showCount == 0) &&
                selfDiscountPercent != null &&
                selfDiscountPercent > 0
        )
        binding.tvCount.setVisibility(if (showCount <= 0) View.GONE else View.VISIBLE)
        binding.tvCount.setText(showCount.toString())
        binding.counterView.setCount(cartCount)
    }

    fun bind(item: CatalogItemModel) {
        loadImage(item.imageUrl)
        bindClickListeners(item)
        bindPrice(
            hasModifiers = item.hasModifiers,
            price = item.price,
            discountPrice = item.discountPrice
        )

        bindTexts(
            title = item.title,
            countAndWeight = item.countAndWeight,
            selfDiscountPercent = item.selfDiscountPercent
        )
        bindCount(
            cartCount = item.cartCount,
            hasModifiers = item.hasModifiers,
            selfDiscountPercent = item.selfDiscountPercent
        )

        // A positive rating shows the rating and hides the new-item label; otherwise the rating is
        // hidden and the new-item label appears only for BANNER_CARD items.
        if (item.rating > 0) {
            bindRating(item.rating)
            binding.tvRating.show()
            binding.tvNewItem.hide()
        } else {
            binding.tvRating.hide()
            binding.tvNewItem.setVisibility(if (item.type == ItemType.BANNER_CARD) View.VISIBLE else View.GONE)
        }

        // The second argument tells the labels view whether a discounted price exists.
        binding.labelsView.setLabels(
            item.labels,
            item.discountPrice != null,
            isSmallItem
        )
    }
}
