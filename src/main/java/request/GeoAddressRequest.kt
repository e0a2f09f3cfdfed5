package request

/**
 * Asks for the address at a point.
 */
data class GeoAddressRequest(
    val latitude: Double,
    val longitude: Double,
    val cityId: Int? = null
)
