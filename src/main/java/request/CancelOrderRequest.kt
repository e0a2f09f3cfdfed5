/*
 * Request body: the order's id and an optional reason, null by default.
 */
package request

data class CancelOrderRequest(
    val orderId: Int,
    val reason: String? = null
)
