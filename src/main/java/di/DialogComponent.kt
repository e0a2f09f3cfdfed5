/*
 * Components that extend this can fill in the injected fields of one checkout dialog.
 */
package di

import ru.obterel.android.feature.cart.confirmation.dialog.address.AddressesConfirmationDialog

/** Injects the checkout's address details dialog of the feature screens. */
interface DialogComponent {
    fun inject(dialog: AddressesConfirmationDialog)
}
