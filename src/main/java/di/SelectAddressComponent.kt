/*
 * A component that extends this sets the injected fields of the map screen.
 */
package di

import ru.obterel.android.feature.address.screen.map.SelectAddressOnMapFragment

/** A screen's component that can inject the address map shown inside it. */
interface SelectAddressComponent {
    fun inject(fragment: SelectAddressOnMapFragment)
}
