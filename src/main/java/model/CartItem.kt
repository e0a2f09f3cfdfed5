/*
 * Cart line model; ExcludedItem is another name for the same type.
 */
package model

import modifiers.CartModifier

/** A cart line as the catalog matches it against its products. */
typealias ExcludedItem = CartItem

/**
 * One line of the cart: id is the product's, as the cart screen matches lines by product and
 * modifiers; amount is the count, a fraction for a weighed product (unit), oldPrice the price
 * before a discount.
 */
data class CartItem(
    val id: Int = 0,
    val productId: Int = 0,
    val name: String? = null,
    val count: Int = 0,
    val availableCount: Int? = null,
    val price: Double = 0.0,
    val total: Double = 0.0,
    val comboAmount: Double = 0.0,
    val options: List<Int> = emptyList(),
    val ingredientIds: List<Int> = emptyList(),
    val imageUrl: String? = null,
    val amount: Double = 0.0,
    val unit: String? = null,
    val weight: String? = null,
    val oldPrice: Float? = null,
    val mods: List<CartModifier> = emptyList(),
    val isHidden: Boolean = false
) {

    /**
     * Compares option ids as sets, so order and repeats are ignored: [1, 2, 2] matches [2, 1], but
     * [1] does not match [1, 3].
     */
    fun hasSameOptions(other: List<Int>): Boolean = options.toSet() == other.toSet()
}
