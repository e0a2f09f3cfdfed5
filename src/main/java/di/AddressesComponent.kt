package di

import ru.obterel.android.feature.address.screen.map.SelectAddressOnMapFragment
import ru.obterel.android.feature.address.screen.search.SelectDeliverySearchDialog
import ru.obterel.android.feature.bonus.details.BonusDetailsFragment
import ru.obterel.android.feature.bonus.details.dialog.BonusProgramInfoDialog
import ru.obterel.android.feature.cart.delivery.CartDeliveryFragment
import ru.obterel.android.feature.catalog.screens.item.CartItemDialog

/**
 * Injects the screens that the app's component serves directly: addresses, delivery, the bonus card.
 */
interface AddressesComponent {
    fun inject(fragment: SelectAddressOnMapFragment)

    fun inject(dialog: SelectDeliverySearchDialog)

    fun inject(fragment: CartDeliveryFragment)

    fun inject(fragment: BonusDetailsFragment)

    fun inject(dialog: BonusProgramInfoDialog)

    fun inject(dialog: CartItemDialog)
}
