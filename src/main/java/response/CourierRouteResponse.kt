/*
 * Holds the courier's track, the stops still ahead and the route's end and routing service; every
 * field has a default value.
 */
package response

/**
 * Where the courier has been since the given time, oldest point first; the stops still ahead, what
 * the route ends at ("delivery" or "cafe"), and the routing service that draws roads between points.
 */
data class CourierRouteResponse(
    val timestamp: Long? = null,
    val routePoints: List<RoutePoint> = emptyList(),
    val stops: List<RoutePoint> = emptyList(),
    val deliveryType: String? = null,
    val routingUrl: String? = null
) {

    /**
     * One track point or stop; the coordinates default to 0.0 and the time may be null.
     */
    data class RoutePoint(
        val latitude: Double = 0.0,
        val longitude: Double = 0.0,
        val timestamp: Long? = null
    )
}
