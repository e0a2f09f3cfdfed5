/*
 * Adds the closest-pickup dialog and the feature package's ChooseCardFragment on top of
 * DialogComponent.
 */
package di

import ru.obterel.android.feature.cart.confirmation.dialog.closestself.DeliveryClosestSelfDialog

/** Injects the checkout's dialogs of the feature screens. */
interface ConfirmationComponent : DialogComponent {
    fun inject(dialog: DeliveryClosestSelfDialog)

    fun inject(fragment: ru.obterel.android.feature.cart.confirmation.dialog.card.ChooseCardFragment)
}
