/*
 * A component that extends this sets the SbpPaymentDialog's injected fields.
 */
package di

import ru.obterel.android.feature.cart.confirmation.dialog.sbp.SbpPaymentDialog

/** Injects the payment dialogs of the feature screens. */
interface PaymentComponent {
    fun inject(dialog: SbpPaymentDialog)
}
