package response

/**
 * Delivery price and time to a point; time in seconds.
 */
data class PriceTimeResponse(
    val price: Double? = null,
    val time: Int? = null
)
