package di

import ru.obterel.android.feature.bonus.details.BonusDetailsFragment
import ru.obterel.android.feature.bonus.details.dialog.BonusProgramInfoDialog

/** Injects the screens that the app's component serves directly. */
interface AddressesComponent {
    fun inject(fragment: BonusDetailsFragment)

    fun inject(dialog: BonusProgramInfoDialog)
}
