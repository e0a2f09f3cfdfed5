package response

import model.Cart

/**
 * The cart after a change.
 */
data class CartResponse(
    val cart: Cart? = null,
    val message: String? = null
)
