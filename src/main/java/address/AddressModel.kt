/*
 * Models the places the address map screen works with: a restaurant for pickup, or a delivery
 * point that is either a point chosen on the map or a saved address. All of them share a title, a
 * subtitle and a location. Because the hierarchy is sealed, a when over it can cover every case.
 */
package address

import java.io.Serializable
import location.Location
import model.Address
import model.PriceTime

/**
 * A place on the address map screen: a restaurant to pick the order up from, or a delivery
 * address (a point chosen on the map or a saved address), with its delivery terms once known.
 */
sealed class AddressModel : Serializable {
    abstract val title: String
    abstract val subtitle: String
    abstract val location: Location

    data class Department(
        val id: Int,
        override val title: String,
        override val subtitle: String,
        override val location: Location,
        val sortOrder: Int = 0,
        /** Metres from the user or the map centre; null when unknown. */
        val distance: Int? = null
    ) : AddressModel()

    sealed class Delivery : AddressModel() {
        /**
         * cityId is null when the city is not known, and priceTime stays null until the delivery
         * terms are known.
         */
        abstract val cityId: Int?
        abstract val priceTime: PriceTime?

        data class Selected(
            override val title: String,
            override val subtitle: String,
            override val location: Location,
            override val cityId: Int? = null,
            override val priceTime: PriceTime? = null
        ) : Delivery()

        /**
         * Wraps a saved address: its id and the address itself are kept alongside the display
         * fields.
         */
        data class UserAddress(
            val id: Int,
            val address: Address,
            override val title: String,
            override val subtitle: String,
            override val location: Location,
            override val cityId: Int? = null,
            override val priceTime: PriceTime? = null
        ) : Delivery()
    }
}
