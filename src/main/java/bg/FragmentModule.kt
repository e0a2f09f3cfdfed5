/*
 * Supplies the bonus card registration fragment and builds its presenter from the bonus program,
 * user and add-card use cases. It is unscoped, so each request makes a new presenter.
 */
package bg

import base.BaseFragment
import dagger.Module
import dagger.Provides
import ng.AddBonusCardUseCase
import ng.GetBonusProgramUseCase
import ng.GetUserUseCase
import ru.obterel.android.presenter.RegistrationBonusPresenter

@Module
class FragmentModule(private val fragment: BaseFragment) {
    @Provides
    fun fragment(): BaseFragment = fragment

    @Provides
    fun registrationBonusPresenter(
        getBonusProgramUseCase: GetBonusProgramUseCase,
        getUserUseCase: GetUserUseCase,
        addBonusCardUseCase: AddBonusCardUseCase
    ) = RegistrationBonusPresenter(getBonusProgramUseCase, getUserUseCase, addBonusCardUseCase)
}
