/*
 * Supplies the bonus program screen's fragment and builds its presenter; since it is unscoped,
 * each injection request gets a new presenter.
 */
package bg

import base.BaseFragment
import dagger.Module
import dagger.Provides
import ng.GetBonusProgramUseCase
import ru.obterel.android.presenter.BonusProgramPresenter

@Module
class BonusProgramModule(private val fragment: BaseFragment) {
    @Provides
    fun fragment(): BaseFragment = fragment

    @Provides
    fun presenter(getBonusProgramUseCase: GetBonusProgramUseCase) = BonusProgramPresenter(getBonusProgramUseCase)
}
