package di

import ru.obterel.android.feature.address.screen.map.SelectAddressOnMapFragment
import ru.obterel.android.feature.address.screen.search.SelectDeliverySearchDialog
import ru.obterel.android.feature.cart.delivery.CartDeliveryFragment

/**
 * Injects the screens that work with the customer's addresses and delivery.
 */
interface AddressesComponent {
    fun inject(fragment: SelectAddressOnMapFragment)

    fun inject(dialog: SelectDeliverySearchDialog)

    fun inject(fragment: CartDeliveryFragment)
}
