package di

import ru.obterel.android.feature.courier.CourierPositionFragment
import ru.obterel.android.feature.order.current.dialog.cancel.CancelOrderDialog
import ru.obterel.android.feature.order.finished.FinishedOrderFragment

/**
 * Injects the screens that work with the customer's addresses and orders.
 */
interface AddressesComponent {
    fun inject(fragment: CourierPositionFragment)

    fun inject(fragment: FinishedOrderFragment)

    fun inject(dialog: CancelOrderDialog)
}
