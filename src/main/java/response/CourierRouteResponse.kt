package response

/**
 * Where the courier has been since the given time, oldest point first.
 */
data class CourierRouteResponse(
    val timestamp: Long? = null,
    val routePoints: List<RoutePoint> = emptyList()
) {

    data class RoutePoint(
        val latitude: Double = 0.0,
        val longitude: Double = 0.0,
        val timestamp: Long? = null
    )
}
