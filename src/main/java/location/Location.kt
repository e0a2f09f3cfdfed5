/*
 * Holds a serializable latitude and longitude pair and tells known points from unknown ones.
 */
package location

import java.io.Serializable

/**
 * A point on the earth; NaN coordinates mean an unknown point.
 */
data class Location(
    val latitude: Double,
    val longitude: Double
) : Serializable {

    /**
     * The point 0.0, 0.0 also counts as invalid, so a zero-filled point reads as unknown, just
     * like NaN.
     */
    val isValid: Boolean
        get() = !latitude.isNaN() && !longitude.isNaN() && !(latitude == 0.0 && longitude == 0.0)

    companion object {
        /** The unknown point. */
        fun default(): Location = Location(Double.NaN, Double.NaN)
    }
}

/** The feature screens' name of a point. */
typealias GeoLocation = Location

fun GeoLocation.isEmpty(): Boolean = !isValid
