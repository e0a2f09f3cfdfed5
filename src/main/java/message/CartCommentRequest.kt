/*
 * Request body that carries the customer's comment for the cart.
 */
package message

data class CartCommentRequest(
    val comment: String
)
