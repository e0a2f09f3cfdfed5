/*
 * Answer to an order cancel: a success flag, false by default, and a message.
 */
package response

data class CancelOrderResponse(
    val success: Boolean = false,
    val message: String? = null
)
