/*
 * These are the view package's dialogs and card fragment; the feature package's ChooseCardFragment
 * is injected through AddressesComponent and ConfirmationComponent.
 */
package di

import ru.obterel.android.view.dialog.CompensationDialog

/** Injects the dialogs of the checkout's payment part. */
interface ChooseCardInjector {
    fun inject(dialog: CompensationDialog)

    fun inject(dialog: ru.obterel.android.view.dialog.SbpPaymentDialog)

    fun inject(dialog: ru.obterel.android.view.dialog.CartChangeRedesignDialog)

    fun inject(fragment: ru.obterel.android.view.fragment.ChooseCardFragment)
}
