package request

/**
 * Adds a product to the cart, or changes its quantity (cart/product).
 */
data class AddProductRequest(
    val productId: Int,
    val quantity: Double,
    val cartItemId: Int? = null,
    val modifiers: List<Int> = emptyList()
)
