package request

/**
 * Adds several products at once (cart/products).
 */
data class AddProductsRequest(
    val products: List<AddProductRequest> = emptyList()
)
