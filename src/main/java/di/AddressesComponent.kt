package di

import ru.obterel.android.feature.address.screen.map.SelectAddressOnMapFragment
import ru.obterel.android.feature.address.screen.search.SelectDeliverySearchDialog
import ru.obterel.android.feature.bonus.details.BonusDetailsFragment
import ru.obterel.android.feature.bonus.details.dialog.BonusProgramInfoDialog
import ru.obterel.android.feature.cart.delivery.CartDeliveryFragment
import ru.obterel.android.feature.catalog.screens.item.CartItemDialog
import ru.obterel.android.feature.courier.CourierPositionFragment
import ru.obterel.android.feature.order.current.dialog.cancel.CancelOrderDialog
import ru.obterel.android.feature.order.finished.FinishedOrderFragment

/**
 * Injects the screens that the app's component serves directly: addresses, delivery, the bonus card,
 * the customer's orders.
 */
interface AddressesComponent {
    fun inject(fragment: SelectAddressOnMapFragment)

    fun inject(dialog: SelectDeliverySearchDialog)

    fun inject(fragment: CartDeliveryFragment)

    fun inject(fragment: BonusDetailsFragment)

    fun inject(dialog: BonusProgramInfoDialog)

    fun inject(dialog: CartItemDialog)

    fun inject(fragment: CourierPositionFragment)

    fun inject(fragment: FinishedOrderFragment)

    fun inject(dialog: CancelOrderDialog)
}
