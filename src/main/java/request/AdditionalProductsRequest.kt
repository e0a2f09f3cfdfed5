package request

/**
 * Sets the additional products (cutlery, sauces): product id to count.
 */
data class AdditionalProductsRequest(
    val products: Map<Int, Int> = emptyMap()
)
