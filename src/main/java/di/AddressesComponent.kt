package di

import ru.obterel.android.feature.address.screen.map.SelectAddressOnMapFragment
import ru.obterel.android.feature.address.screen.search.SelectDeliverySearchDialog

/**
 * Injects the screens that work with the customer's addresses.
 */
interface AddressesComponent {
    fun inject(fragment: SelectAddressOnMapFragment)

    fun inject(dialog: SelectDeliverySearchDialog)
}
