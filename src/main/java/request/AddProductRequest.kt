package request

/**
 * Adds a product to the cart, or changes its quantity (cart/product): quantity is how many to add,
 * negative to take some away.
 */
data class AddProductRequest(
    val productId: Int,
    val quantity: Double,
    val cartItemId: Int? = null,
    val modifiers: List<Int> = emptyList(),
    val comments: List<Int> = emptyList()
)
