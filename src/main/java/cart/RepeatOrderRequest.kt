package cart

/**
 * Puts the products of a past order into the cart; repeatAll skips the availability check.
 */
data class RepeatOrderRequest(
    val orderId: String,
    val repeatAll: Boolean
)
