package request

import model.Address
import model.DeliveryType

/**
 * Sets how the cart is delivered: to an address or from a restaurant.
 */
data class DeliveryRequest(
    val cityId: Int? = null,
    val deliveryType: DeliveryType,
    val departmentId: Int? = null,
    val address: Address? = null,
    val checkMode: String? = null
)
