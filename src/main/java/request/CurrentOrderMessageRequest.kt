package request

/**
 * Tells the restaurant that the customer's car has arrived for the order.
 */
data class CurrentOrderMessageRequest(
    val orderId: Int
)
