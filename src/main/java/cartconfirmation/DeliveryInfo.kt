/*
 * Holds one delivery or pickup target as the checkout uses it. Constructor properties make up
 * equals, hashCode and copy; the mutable flags declared in the body do not. The secondary
 * constructor builds a delivery target straight from a saved address.
 */
package cartconfirmation

import model.Address
import model.DeliveryType

/**
 * Where the order goes as the checkout shows it: an address for delivery, or a restaurant for
 * pickup (with the car number for pickup by car).
 */
data class DeliveryInfo(
    val type: DeliveryType,
    val source: Source,
    val cityId: Int,
    val addressId: Int?,
    val departmentId: Int?,
    val addressText: String?,
    val latitude: Double,
    val longitude: Double,
    val address: Address?,
    val comment: String?,
    val title: String?
) {
    /**
     * Declared outside the primary constructor, so equals and hashCode ignore them and copy()
     * gives a fresh false.
     */
    var isSelected = false
    var hasEntrance = false
    var hasFlat = false

    /**
     * Always DELIVERY and ADDRESS. A null address yields null id, text and comment, and NaN for
     * both coordinates.
     */
    constructor(cityId: Int, address: Address?) : this(
        DeliveryType.DELIVERY, Source.ADDRESS, cityId, address?.id, null, address?.shortName,
        address?.latitude ?: Double.NaN, address?.longitude ?: Double.NaN, address, address?.comment, null
    )

    enum class Source { ADDRESS, DEPARTMENT }
}
