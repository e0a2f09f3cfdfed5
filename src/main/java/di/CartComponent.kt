/*
 * Injection for the cart's payment and delivery screens. The two specially named methods take the
 * feature package's classes. CartDeliveryFragment here is the view package's class, distinct from
 * the one in AddressesComponent.
 */
package di

import ru.obterel.android.feature.cart.confirmation.dialog.payment.CartChangeRedesignDialog
import ru.obterel.android.feature.cart.confirmation.dialog.payment.CartPaymentFragment
import ru.obterel.android.feature.cart.delivery.dialog.promoevent.BonusesAndPromocodesFragment
import ru.obterel.android.view.dialog.CartAdditionalDialog
import ru.obterel.android.view.fragment.CartDeliveryFragment

interface CartComponent {
    fun injectPaymentFragment(fragment: CartPaymentFragment)

    fun injectChangeDialog(dialog: CartChangeRedesignDialog)

    fun inject(fragment: CartDeliveryFragment)

    fun inject(dialog: CartAdditionalDialog)

    fun inject(fragment: BonusesAndPromocodesFragment)
}
