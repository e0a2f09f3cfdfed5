package model

/**
 * The answer to cart/send: the new order, or where to pay for it.
 */
data class CreatedOrder(
    val orderId: String? = null,
    val paymentUrl: String? = null,
    val returnUrl: String? = null,
    val confirmationToken: String? = null
)
