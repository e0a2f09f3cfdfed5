/*
 * Declares the member-injection methods that a component implementing it must supply, one overload
 * for each screen or dialog, so that each of these screens opens from the card screen with its
 * fields filled by that component.
 */
package ag

import ru.obterel.android.view.dialog.select_delivery.SelectDeliverySearchDialog
import ru.obterel.android.view.fragment.SelectDeliveryFragment

/** The card screen's component, which can inject the screens opened from it. */
interface ChooseCardInjector {
    fun inject(fragment: SelectDeliveryFragment)

    fun inject(dialog: SelectDeliverySearchDialog)

    fun inject(fragment: ru.obterel.android.view.fragment.CartConfirmationFragment)

    fun inject(dialog: ru.obterel.android.view.dialog.AddressesConfirmationDialog)

    fun inject(dialog: ru.obterel.android.view.dialog.DeliveryClosestSelfDialog)

    fun inject(fragment: ru.obterel.android.view.fragment.CartPaymentFragment)
}
