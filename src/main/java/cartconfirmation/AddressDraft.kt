/*
 * A mutable, Serializable copy of an address that the checkout screen edits field by field,
 * converted from and back to Address.
 */
package cartconfirmation

import java.io.Serializable
import model.Address

/** The cart's address while the customer fills in its details before the order. */
data class AddressDraft(
    var addressId: Int = 0,
    var cityId: Int? = null,
    var street: String? = null,
    var house: String? = null,
    var flat: String? = null,
    var entrance: String? = null,
    var floor: String? = null,
    var intercom: String? = null,
    var comment: String? = null,
    var isPrivateHouse: Boolean = false,
    val fullAddressText: String? = null,
    val fullAddressTextCity: String? = null
) : Serializable {

    /**
     * fullAddressText and fullAddressTextCity are dropped, so only the editable fields reach
     * Address.
     */
    fun toAddress() = Address(
        id = addressId, cityId = cityId, street = street, house = house, flat = flat, entrance = entrance,
        floor = floor, intercom = intercom, comment = comment, isPrivateHouse = isPrivateHouse
    )

    companion object {
        // fullAddressText starts as null, and fullAddressTextCity takes the address's shortName.
        fun from(address: Address) = AddressDraft(
            address.id, address.cityId, address.street, address.house, address.flat, address.entrance,
            address.floor, address.intercom, address.comment, address.isPrivateHouse, null, address.shortName
        )
    }
}
