/*
 * Supplies the bonus screens' presenters, each built straight from the use cases Dagger injects.
 * The bindings are unscoped, so every injection gets a new presenter.
 */
package module

import dagger.Module
import dagger.Provides
import mg.GetBonusSettingsUseCase
import ng.GetUserInfoWithBonusProgramUseCase
import ng.GetInfoPageUseCase
import ng.GetUserUseCase
import ru.obterel.android.presenter.AgreementPresenter
import ru.obterel.android.presenter.BonusDetailsPresenter

@Module
class BonusModule {
    @Provides
    fun bonusDetailsPresenter(
        getUserInfoWithBonusProgram: GetUserInfoWithBonusProgramUseCase,
        getBonusSettingsUseCase: GetBonusSettingsUseCase,
        getUserUseCase: GetUserUseCase
    ) = BonusDetailsPresenter(getUserInfoWithBonusProgram, getBonusSettingsUseCase, getUserUseCase)

    /**
     * The agreement screen needs only the info page loader.
     */
    @Provides
    fun agreementPresenter(getInfoPageUseCase: GetInfoPageUseCase) = AgreementPresenter(getInfoPageUseCase)
}
