/*
 * Supplies the bonus registration presenter: the bonus program, the local and remote user, and the
 * use case that adds the card.
 */
package modules

import dagger.Module
import dagger.Provides
import ng.AddBonusCardUseCase
import ng.GetBonusProgramUseCase
import ng.GetSettingsUseCase
import ru.obterel.android.feature.bonus.registration.RegistrationBonusPresenter
import usecase.GetUserFromLocalUseCase
import usecase.GetUserFromRemoteUseCase

@Module
object RegistrationBonusModule {
    /**
     * Being an object, the module needs no instance for this call. The settings use case here is
     * ng's, not the appsettings one that OrdersModule uses.
     */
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
