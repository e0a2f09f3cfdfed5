package request

/**
 * The ingredients the customer asks the kitchen to leave out of a product.
 */
data class KitchenCommentsRequest(
    val productId: Int,
    val comments: List<Int> = emptyList()
)
