/*
 * Routing answer: a status code and the routes found.
 */
package response

/**
 * A route from the routing service.
 */
data class OsmRouteResponse(
    val code: String? = null,
    val routes: List<Route> = emptyList()
) {

    /**
     * One route's distance, duration and geometry; the numbers default to zero.
     */
    data class Route(
        val distance: Double = 0.0,
        val duration: Double = 0.0,
        val geometry: String? = null
    )
}
