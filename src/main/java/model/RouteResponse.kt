/*
 * Bundles the courier tracking data; a stop in deliveryPoints may be null.
 */
package model

/**
 * The courier's way to the customer: the track so far (oldest point first), the stops still ahead,
 * the server's time (seconds), the routing service's address and what the route ends at.
 */
data class RouteResponse(
    val track: List<TimedRoutePoint>,
    val deliveryPoints: List<Route.RoutePoint?>,
    val serverTime: Long,
    val routingUrl: String?,
    val deliveryType: DeliveryType
) {
    /** A point of the track; timestamp in seconds. */
    data class TimedRoutePoint(val latitude: Double, val longitude: Double, val timestamp: Long?)

    /**
     * This is its own two-value type, not model.DeliveryType, so a route here ends only at
     * DELIVERY or CAFE.
     */
    enum class DeliveryType {
        DELIVERY,
        CAFE
    }
}
