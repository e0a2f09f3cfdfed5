package di

import ru.obterel.android.feature.cart.confirmation.dialog.payment.CartChangeRedesignDialog
import ru.obterel.android.feature.cart.confirmation.dialog.payment.CartPaymentFragment

interface CartComponent {
    fun injectPaymentFragment(fragment: CartPaymentFragment)

    fun injectChangeDialog(dialog: CartChangeRedesignDialog)
}
