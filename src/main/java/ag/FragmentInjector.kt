/*
 * Declares member injection for the delivery screen and the city screen, which a component
 * implementing it fills.
 */
package ag

import ru.obterel.android.view.fragment.SelectCityFragment
import ru.obterel.android.view.fragment.SelectDeliveryFragment

/** A component that injects screens. */
interface FragmentInjector {
    fun inject(fragment: SelectDeliveryFragment)

    fun inject(fragment: SelectCityFragment)
}
