/*
 * Renders one promo event as a rounded card and forwards its taps to a single listener. setModel
 * fills the title and description, then picks a content layout from the event's info type by
 * toggling visibility among the discount block, the gift/dish block and the unselected-gift
 * button. A null or unrecognised type binds none of these, so the views keep whatever visibility
 * they had before. It then restyles the card from the event status. Because this runs second, the
 * inactive status replaces the chosen content layout and the error status replaces the description
 * text.
 */
package ru.obterel.android.view.component

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.card.MaterialCardView
import ru.obterel.android.databinding.PromoEventCardBinding
import utils.ImageLoader
import model.PromoEvent
import model.PromoEventStatus
import ru.obterel.android.R
import util.dp

class PromoEventCard @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet?, defaultStyleAttr: Int = 0
) : MaterialCardView(context, attributeSet, defaultStyleAttr) {
    /**
     * The two-argument generated inflate attaches the layout to this card, so the binding's views
     * are the card's children from construction on.
     */
    private val binding = PromoEventCardBinding.inflate(LayoutInflater.from(context), this)
    private val disabledMarkerColor by lazy { ContextCompat.getColor(context, R.color.text_marker_gray) }
    /**
     * One receiver for every tap. It is replaced, not added to, by setOnSelectGiftClickListener,
     * and while it is null all taps are ignored.
     */
    private var listener: OnSelectGiftListener? = null
    private val stateColors = arrayOf(
        intArrayOf(android.R.attr.state_enabled),
        intArrayOf(-android.R.attr.state_enabled)
    )

    /**
     * Runs before any model is set, so an unbound card already has its 16dp corners, a card-wide
     * click handler and a gray status marker.
     */
    init {
        applyCornerRadius()
        initCard()
    }

    override fun setEnabled(enabled: Boolean) = super.setEnabled(enabled)

    fun setModel(promoEvent: PromoEvent) {
        with(binding) {
            title.text = promoEvent.title
            description.text = promoEvent.description

            // info.type is compared with the raw strings held in PromoType. For example,
            // "catalog_discount" selects the dish layout.
            when (promoEvent.info?.type) {
                PromoType.DISCOUNT.type -> bindDiscountPromo(promoEvent)
                PromoType.GIFT.type -> bindGiftPromo(promoEvent)
                PromoType.DISH.type -> bindDishPromo(promoEvent)
            }
        }

        // This must follow the type binding above. applyInactiveState hides both content blocks
        // and reuses the unselected-gift button, and applyErrorState overwrites the description
        // set a few lines earlier.
        when (promoEvent.status) {
            PromoEventStatus.Active -> applyActiveState(promoEvent)
            PromoEventStatus.Inactive -> applyInactiveState(promoEvent)
            PromoEventStatus.Error -> applyErrorState(promoEvent)
            else -> Unit
        }
    }

    fun setOnSelectGiftClickListener(listener: OnSelectGiftListener) {
        this.listener = listener
    }

    private fun initCard() {
        setOnClickListener(::onCardClick)
        with(binding) {
            statusMarker.background = ColorDrawable(ContextCompat.getColor(context, R.color.text_marker_gray))
        }
    }

    private fun applyCornerRadius() {
        shapeAppearanceModel = shapeAppearanceModel.withCornerSize(16.dp)
    }

    /**
     * Only the marker and text colours change here; the content layout chosen by the type binding
     * is left as it is.
     */
    private fun applyActiveState(promoEvent: PromoEvent) {
        with(binding) {
            statusMarker.setBackgroundColor(ContextCompat.getColor(context, R.color.silver_color_1))
            val titleColor = ContextCompat.getColor(context, R.color.text_primary)
            val markerColor = ContextCompat.getColor(context, R.color.text_marker_gray)
            title.setTextColor(titleColor)
            description.setTextColor(markerColor)
        }
    }

    private fun bindDiscountPromo(promoEvent: PromoEvent) {
        val text = promoEvent.info?.text.orEmpty()

        with(binding) {
            discountTypeView.visibility = View.VISIBLE
            unselectedGiftTypeView.visibility = View.GONE
            giftTypeView.visibility = View.GONE

            // A 24-character value stays at 18sp on one line, while a 25-character value drops to
            // 14sp with up to two lines.
            if (text.length > 24) {
                discountValue.textSize = 14F
                discountValue.maxLines = 2
            } else {
                discountValue.textSize = 18F
                discountValue.maxLines = 1
            }

            discountValue.text = text
        }
    }

    private fun bindGiftPromo(promoEvent: PromoEvent) {
        // Only items with a positive count are offered. For example, counts [2, 0, 1] leave two
        // items whose counts sum to 3. A null giftInfo or null items list gives an empty list and
        // leads to the unselected-gift branch.
        val availableGiftList = promoEvent.giftInfo?.items.orEmpty()
            .filter { it.count > 0 }

        val haveAvailableGiftPosition = availableGiftList.isNotEmpty()

        if (haveAvailableGiftPosition) {
            with(binding) {
                discountTypeView.visibility = View.GONE
                unselectedGiftTypeView.visibility = View.GONE
                giftTypeView.visibility = View.VISIBLE
                // discount and subtract form the dish layout's price line, so they are hidden for
                // gifts.
                discount.visibility = View.GONE
                subtract.visibility = View.GONE

                // Reaching this line means the filtered list is non-empty, so giftInfo and items
                // are non-null. The size here counts every item, including those with a zero
                // count.
                changePromoBtn.visibility = if (promoEvent.giftInfo!!.items!!.size > 1) View.VISIBLE else View.GONE
                changePromoBtn.text = root.context.getString(R.string.gift_select_text)
                changePromoBtn.setOnClickListener(::onSelectGiftClick)
                contentText.text = availableGiftList.first().text

                val giftsCount = availableGiftList.sumOf { it.count }
                val selectedGiftsCount = promoEvent.giftInfo!!.count

                // Both the summed available count and giftInfo.count must exceed 1 for the plural
                // text to be used. With counts summing to 3 and giftInfo.count 2, the plural for 3
                // is shown; with giftInfo.count 1, the first available item's text stays.
                if (giftsCount > 1 && selectedGiftsCount > 1) {
                    contentText.text = context.getString(
                        R.string.promo_gift_choose,
                        resources.getQuantityString(R.plurals.promo_gift, giftsCount, giftsCount)
                    )
                } else {
                    contentText.text = availableGiftList.first().text
                }

                // The image always comes from the first available item, whichever text branch ran.
                ImageLoader.loadImage(imageCard, availableGiftList.first().imageUrl)
            }
        } else {
            with(binding) {
                discountTypeView.visibility = View.GONE
                unselectedGiftTypeView.visibility = View.VISIBLE
                giftTypeView.visibility = View.GONE
                unselectedGiftTypeView.text = context.getText(R.string.gift_choose)
                // applyInactiveState may later replace this handler with onInactiveClick.
                unselectedGiftTypeView.setOnClickListener(::onUnselectedGiftClick)
            }
        }
    }

    private fun bindDishPromo(promoEvent: PromoEvent) {
        with(binding) {
            discountTypeView.visibility = View.GONE
            unselectedGiftTypeView.visibility = View.GONE
            giftTypeView.visibility = View.VISIBLE

            // For dish promos, info.text carries a price. When it is null or empty, both the price
            // and the subtract view are hidden.
            val price = promoEvent.info?.text

            val hasPrice = !price.isNullOrEmpty()

            discount.visibility = if (hasPrice) View.VISIBLE else View.GONE
            subtract.visibility = if (hasPrice) View.VISIBLE else View.GONE

            discount.text = price

            changePromoBtn.visibility = View.GONE

            // When there are no items, the text, image and their containers keep their earlier
            // content and visibility.
            promoEvent.info?.items?.firstOrNull()?.let { item ->
                contentText.text = item.text
                ImageLoader.loadImage(imageCard, item.imageUrl)
                contentText.visibility = View.VISIBLE
                cardView.visibility = View.VISIBLE
                imageCard.visibility = View.VISIBLE
            }
        }
    }

    private fun applyErrorState(promoEvent: PromoEvent) {
        with(binding) {
            statusMarker.setBackgroundColor(ContextCompat.getColor(context, R.color.danger_text))

            val titleColor = ContextCompat.getColor(context, R.color.text_secondary)
            val errorTextColor = ContextCompat.getColor(context, R.color.danger_text)

            title.setTextColor(titleColor)
            description.setTextColor(errorTextColor)
            description.text = promoEvent.errorText
        }
    }

    /**
     * This overrides the type binding: both content blocks are hidden, and the unselected-gift
     * button shows the inactive label and routes its tap to onInactiveTap instead of onSelectGift.
     */
    private fun applyInactiveState(promoEvent: PromoEvent) {
        with(binding) {
            statusMarker.setBackgroundColor(ContextCompat.getColor(context, R.color.text_marker_gray))

            val titleColor = ContextCompat.getColor(context, R.color.text_secondary)
            val descriptionColor = ContextCompat.getColor(context, R.color.text_secondary)

            title.setTextColor(titleColor)
            description.setTextColor(descriptionColor)
            discountTypeView.visibility = View.GONE
            giftTypeView.visibility = View.GONE

            unselectedGiftTypeView.visibility = View.VISIBLE
            unselectedGiftTypeView.text = context.getText(R.string.promo_inactive_button)
            unselectedGiftTypeView.setOnClickListener(::onInactiveClick)
        }
    }

    private val disableMarkerColor: Int
        get() = disabledMarkerColor

    /**
     * The whole card, the unselected-gift button and the change button all end in onSelectGift;
     * only the inactive button differs.
     */
    private fun onCardClick(view: View) {
        listener?.onSelectGift()
    }

    private fun onUnselectedGiftClick(view: View) {
        listener?.onSelectGift()
    }

    private fun onSelectGiftClick(view: View) {
        listener?.onSelectGift()
    }

    private fun onInactiveClick(view: View) {
        listener?.onInactiveTap()
    }

    enum class PromoType(val type: String) {
        DISCOUNT("order_discount"),
        GIFT("gift"),
        DISH("catalog_discount"),
        UNSELECTED_GIFT("")
    }

    /**
     * setModel decides which of these two callbacks each visible tap target reaches.
     */
    interface OnSelectGiftListener {
        fun onSelectGift()
        fun onInactiveTap()
    }
}
