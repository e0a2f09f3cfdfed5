/*
 * Holds a product row for lists. It has a mutable cartCount that updateItems recomputes from the
 * cart lines, plus modifiers and gifts set from outside. Of those two, only gifts can be read
 * back, through hasGifts.
 */
package ru.obterel.android.model

import model.CartItem
import modifiers.CartModifier
import presentation.ItemType

/**
 * A product as a list shows it, with how many of it the cart holds (cartCount). The modifiers and
 * gifts are those of a change of it under way.
 */
class CatalogItemModel(
    val id: Int,
    val title: String,
    val imageUrl: String,
    val price: Double,
    val discountPrice: Float? = null,
    val hasModifiers: Boolean = false,
    val countAndWeight: String = "",
    val selfDiscountPercent: Int? = null,
    val rating: Float = 0f,
    val type: ItemType = ItemType.PRODUCT_CARD,
    val labels: List<String> = emptyList(),
    var cartCount: Int = 0
) {
    private var modifiers: List<CartModifier> = emptyList()
    private var gifts: List<CartModifier> = emptyList()

    fun setModifiers(modifiers: List<CartModifier>) {
        this.modifiers = modifiers
    }

    fun hasGifts(): Boolean = gifts.isNotEmpty()

    fun setGifts(gifts: List<CartModifier>) {
        this.gifts = gifts
    }

    /** Takes cartCount from the cart's lines of this product. */
    fun updateItems(items: List<CartItem>?) {
        // Sums the counts of every line with this id. Lines with counts 2 and 1 give 3. No
        // matching lines, or a null list, give 0.
        cartCount = items.orEmpty().filter { it.id == id }.sumOf { it.count }
    }
}
