package model

/**
 * A product of a past order that can't go into the cart now; type tells why ("stop" for out of
 * stock, "removed" for a product no longer sold).
 */
data class ExcludedItem(
    val id: Int = 0,
    val productId: Int = 0,
    val name: String? = null,
    val count: Int = 0,
    val type: String? = null
)
