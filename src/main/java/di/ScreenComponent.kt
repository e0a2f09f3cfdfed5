/*
 * A component that extends this injects the feature.burger.address saved addresses screen.
 */
package di

import ru.obterel.android.feature.burger.address.SavedAddressesRedesignFragment

interface ScreenComponent {
    fun inject(fragment: SavedAddressesRedesignFragment)
}
