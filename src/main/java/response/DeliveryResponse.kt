package response

import model.Cart

/**
 * The cart after its delivery was set.
 */
data class DeliveryResponse(
    val cart: Cart? = null,
    val message: String? = null
)
