package model

/** A cart line as the catalog matches it against its products. */
typealias ExcludedItem = CartItem

/**
 * One line of the cart.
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
    val ingredientIds: List<Int> = emptyList()
) {

    fun hasSameOptions(other: List<Int>): Boolean = options.toSet() == other.toSet()
}
