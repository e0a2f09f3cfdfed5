package request

/**
 * Asks for the point of an address.
 */
data class GeoCoordinatesRequest(
    val cityId: Int?,
    val address: String
)
