/*
 * Request body carrying only the id of the order it concerns.
 */
package request

data class AutoDiscountRequest(
    val orderId: Int
)
