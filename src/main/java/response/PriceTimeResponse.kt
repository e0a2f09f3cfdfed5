package response

import model.PriceTime

/**
 * Delivery price and time to a point; time in seconds. Outside every delivery zone
 * inDeliveryArea is false and there is no price.
 */
data class PriceTimeResponse(
    val price: Double? = null,
    val time: Int? = null,
    val inDeliveryArea: Boolean = true,
    val timeZone: String? = null,
    val terms: List<String>? = null,
    val tiers: List<PriceTime.PriceItem>? = null
)
