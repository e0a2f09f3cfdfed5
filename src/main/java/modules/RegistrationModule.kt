package modules

import base.BaseFragment
import dagger.Module
import dagger.Provides
import ng.AddBonusCardUseCase
import ng.GetBonusProgramUseCase
import ng.GetSettingsUseCase
import ru.obterel.android.feature.bonus.registration.RegistrationBonusPresenter
import usecase.GetUserFromLocalUseCase
import usecase.GetUserFromRemoteUseCase

/** The presenters of the flow screens, for the screen that builds the component. */
@Module
class RegistrationModule(private val fragment: BaseFragment) {
    @Provides
    fun fragment(): BaseFragment = fragment

    @Provides
    fun registrationBonusPresenter(
        getBonusProgramUseCase: GetBonusProgramUseCase,
        getUserFromLocalUseCase: GetUserFromLocalUseCase,
        getUserFromRemoteUseCase: GetUserFromRemoteUseCase,
        addBonusCardUseCase: AddBonusCardUseCase,
        getSettingsUseCase: GetSettingsUseCase
    ) = RegistrationBonusPresenter(
        getBonusProgramUseCase, getUserFromLocalUseCase, getUserFromRemoteUseCase, addBonusCardUseCase, getSettingsUseCase
    )
}
