/*
 * Serializable address for the map and geocoder screens. Its coordinates, delivery info and
 * price-time are mutable and are filled in after the object is created.
 */
package model

import java.io.Serializable

/**
 * An address as the geocoder resolves it: a saved address (id > 0) or a point on the map, with
 * its coordinates (NaN until known) and, once asked for, its delivery price and time.
 */
data class AddressPoint(
    val id: Int = 0,
    val cityId: Int? = null,
    val city: String? = null,
    val street: String? = null,
    val house: String? = null,
    var latitude: Double = Double.NaN,
    var longitude: Double = Double.NaN,
    var deliveryInfo: DeliveryInfo? = null,
    var priceTime: PriceTime? = null
) : Serializable {

    /**
     * False while either coordinate is still NaN; for example, latitude 55.7 with longitude NaN
     * gives false.
     */
    fun hasCoordinates(): Boolean = !latitude.isNaN() && !longitude.isNaN()

    /**
     * Sets both coordinates at once.
     */
    fun setCoordinates(latitude: Double, longitude: Double) {
        this.latitude = latitude
        this.longitude = longitude
    }

    /** The street and house, as the geocoder is asked for them. */
    fun addressLine(): String = listOfNotNull(street, house).joinToString(", ")
}
