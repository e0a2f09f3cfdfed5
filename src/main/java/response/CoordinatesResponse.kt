/*
 * A point's latitude and longitude; either may be null.
 */
package response

data class CoordinatesResponse(
    val latitude: Double? = null,
    val longitude: Double? = null
)
