/*
 * Members-injection methods that AppComponent inherits. Dagger picks the overload by the
 * argument's declared type, so each screen class needs its own method here. ChooseCardFragment is
 * written in full to tell it apart from the view package's class of that name.
 * CartDeliveryFragment and BonusDetailsFragment here are the feature packages' classes, not the
 * ones that CartComponent and BonusComponent inject.
 */
package di

import ru.obterel.android.feature.address.screen.map.SelectAddressOnMapFragment
import ru.obterel.android.feature.address.screen.search.SelectDeliverySearchDialog
import ru.obterel.android.feature.bonus.details.BonusDetailsFragment
import ru.obterel.android.feature.burger.address.dialog.edit.EditAddressesDialog
import ru.obterel.android.feature.bonus.details.dialog.BonusProgramInfoDialog
import ru.obterel.android.feature.cart.delivery.CartDeliveryFragment
import ru.obterel.android.feature.catalog.screens.item.CartItemDialog
import ru.obterel.android.feature.courier.CourierPositionFragment
import ru.obterel.android.feature.order.current.dialog.cancel.CancelOrderDialog
import ru.obterel.android.feature.order.finished.FinishedOrderFragment

import ru.obterel.android.feature.profile.EditProfileFlowFragment


/**
 * Injects the screens that the app's component serves directly: addresses, delivery, the bonus card,
 * the customer's orders, the profile and the saved address's edit dialog.
 */
interface AddressesComponent {
    fun inject(dialog: ru.obterel.android.feature.cart.confirmation.dialog.card.ChooseCardFragment)

    /**
     * Also declared in AddressComponent; both declarations reach AppComponent as one method.
     */
    fun inject(fragment: SelectAddressOnMapFragment)

    fun inject(dialog: SelectDeliverySearchDialog)

    fun inject(fragment: CartDeliveryFragment)

    fun inject(fragment: BonusDetailsFragment)

    fun inject(dialog: BonusProgramInfoDialog)

    fun inject(dialog: CartItemDialog)

    fun inject(fragment: CourierPositionFragment)

    fun inject(fragment: FinishedOrderFragment)

    fun inject(dialog: CancelOrderDialog)

    fun inject(fragment: EditProfileFlowFragment)

    fun inject(dialog: EditAddressesDialog)
}
