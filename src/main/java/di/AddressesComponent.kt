package di

import ru.obterel.android.feature.address.screen.map.SelectAddressOnMapFragment
import ru.obterel.android.feature.address.screen.search.SelectDeliverySearchDialog
import ru.obterel.android.feature.cart.delivery.CartDeliveryFragment
import ru.obterel.android.feature.catalog.screens.item.CartItemDialog

/**
 * Injects the screens that work with the customer's addresses and delivery.
 */
interface AddressesComponent {
    fun inject(fragment: SelectAddressOnMapFragment)

    fun inject(dialog: SelectDeliverySearchDialog)

    fun inject(fragment: CartDeliveryFragment)

    fun inject(dialog: CartItemDialog)
}
