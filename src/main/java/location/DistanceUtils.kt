/*
 * Computes great-circle distances in whole metres from two latitude and longitude pairs given in
 * degrees.
 */
package location

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Distances on the earth's surface.
 */
object DistanceUtils {

    private const val EARTH_RADIUS_METERS = 6_371_000.0

    /**
     * The distance between two points in metres (haversine), or null when a coordinate is NaN.
     */
    fun calculate(latitude1: Double, longitude1: Double, latitude2: Double, longitude2: Double): Int? {
        // A NaN would carry through to the result, and roundToInt throws on NaN, so unknown points
        // return null before any arithmetic.
        if (listOf(latitude1, longitude1, latitude2, longitude2).any { it.isNaN() }) return null
        val dLat = Math.toRadians(latitude2 - latitude1)
        val dLon = Math.toRadians(longitude2 - longitude1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(latitude1)) * cos(Math.toRadians(latitude2)) * sin(dLon / 2) * sin(dLon / 2)
        // Worked example: from 0°,0° to 0°,1°, a is sin²(0.5°), about 7.6e-5, and the distance
        // comes to about 111,195 m.
        return (EARTH_RADIUS_METERS * 2 * atan2(sqrt(a), sqrt(1 - a))).roundToInt()
    }
}
