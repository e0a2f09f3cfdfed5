/*
 * Holds a map line as coordinate points, with the leg lengths kept alongside.
 */
package model

/**
 * A line on the map through its points; distances holds the length of each leg in metres.
 */
data class Route(
    val points: List<RoutePoint>,
    val distances: List<Double>
) {
    data class RoutePoint(val latitude: Double, val longitude: Double)
}
