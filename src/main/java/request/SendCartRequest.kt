package request

/**
 * Turns the cart into an order.
 */
data class SendCartRequest(
    val paymentType: Int? = null,
    val email: String? = null,
    val paymentToken: String? = null,
    val cardId: Int? = null,
    val saveCard: Boolean? = null
)
