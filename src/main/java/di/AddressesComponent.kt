package di

import ru.obterel.android.feature.burger.address.dialog.edit.EditAddressesDialog
import ru.obterel.android.feature.profile.EditProfileFlowFragment

/** Injects the screens of the profile and its saved addresses that look up this component. */
interface AddressesComponent {
    fun inject(fragment: EditProfileFlowFragment)

    fun inject(dialog: EditAddressesDialog)
}
