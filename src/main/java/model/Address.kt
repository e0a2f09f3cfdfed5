package model

import java.io.Serializable

/**
 * A saved delivery address of the customer. The edit screens change it in place.
 */
data class Address(
    val id: Int = 0,
    val cityId: Int? = null,
    val title: String? = null,
    var street: String? = null,
    var house: String? = null,
    var flat: String? = null,
    var entrance: String? = null,
    var floor: String? = null,
    val intercom: String? = null,
    val comment: String? = null,
    val carNumber: String? = null,
    var isPrivateHouse: Boolean = false,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val userId: Int? = null,
    val city: String? = null
) : Serializable {

    /** An address in a block of flats, not a private house. */
    val isApartment: Boolean get() = !isPrivateHouse

    /** The street and house in one line, or the address's own title. */
    val shortName: String
        get() = title ?: listOfNotNull(street, house).joinToString(", ")

    /**
     * True when both name the same place with the same details, whatever the ids.
     */
    fun isSameAs(other: Address): Boolean =
        street == other.street &&
            house == other.house &&
            flat == other.flat &&
            entrance == other.entrance &&
            floor == other.floor &&
            intercom == other.intercom &&
            carNumber == other.carNumber

    /**
     * The details of the cart's address that changed; null means unchanged.
     */
    data class Update(
        val flat: String? = null,
        val entrance: String? = null,
        val floor: String? = null,
        val intercom: String? = null,
        val carNumber: String? = null,
        val street: String? = null,
        val house: String? = null,
        val comment: String? = null
    )

    /**
     * Body of cart/deliveryInfo.
     */
    data class DeliveryInfo(
        val street: String? = null,
        val house: String? = null,
        val flat: String? = null,
        val entrance: String? = null,
        val floor: String? = null,
        val intercom: String? = null,
        val comment: String? = null,
        val carNumber: String? = null
    )
}
