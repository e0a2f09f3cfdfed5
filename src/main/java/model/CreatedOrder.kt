package model

/**
 * The answer to cart/send: the new order, or where to pay for it.
 */
data class CreatedOrder(
    val orderId: String? = null,
    val paymentUrl: String? = null,
    val returnUrl: String? = null,
    val confirmationToken: String? = null,
    val number: String? = null,
    val status: String? = null,
    val total: Float = 0f,
    val errorType: String? = null,
    val message: String? = null,
    val cart: Cart? = null
)
