/*
 * One component serves the profile screens and the address edit dialog, each through its own
 * overload.
 */
package di

import ru.obterel.android.view.dialog.EditAddressesDialog
import ru.obterel.android.view.fragment.EditProfileFlowFragment
import ru.obterel.android.view.fragment.ProfileFragment
import ru.obterel.android.view.fragment.SavedAddressesRedesignFragment

/** Injects the profile's screens: the profile, the saved addresses and their edit dialog. */
interface ProfileComponent {
    fun inject(fragment: EditProfileFlowFragment)

    fun inject(fragment: ProfileFragment)

    /**
     * This is the view.fragment screen. ScreenComponent injects the feature.burger.address one of
     * that name.
     */
    fun inject(fragment: SavedAddressesRedesignFragment)

    fun inject(dialog: EditAddressesDialog)
}
