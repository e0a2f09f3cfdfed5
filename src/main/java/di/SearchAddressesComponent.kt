/*
 * Both interfaces have the same overload, so either a screen's own component or its parent's can
 * inject the address search dialog.
 */
package di

import ru.obterel.android.feature.address.screen.search.SelectDeliverySearchDialog

/** A screen's component that can inject the address search shown over it. */
interface SearchAddressesComponent {
    fun inject(dialog: SelectDeliverySearchDialog)
}

/** A parent screen's component that can inject the address search. */
interface AddressesParentComponent {
    fun inject(dialog: SelectDeliverySearchDialog)
}
