/*
 * Members injection for the view package's bonus details and agreement fragments.
 */
package di

import ru.obterel.android.view.fragment.AgreementFragment
import ru.obterel.android.view.fragment.BonusDetailsFragment

/** Injects the bonus card screen of the older version and the info pages. */
interface BonusComponent {
    fun inject(fragment: BonusDetailsFragment)

    fun inject(fragment: AgreementFragment)
}
