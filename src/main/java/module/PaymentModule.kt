/*
 * Supplies the card-choice and SBP payment presenters, and the SBP API they use to load the list
 * of SBP member banks.
 */
package module

import app.network.NetworkModule
import dagger.Module
import dagger.Provides
import lg.GetSbpMembersUseCase
import ru.obterel.android.data.cache.AppCache
import ru.obterel.android.data.sbp.SbpApiMethods
import ru.obterel.android.presenter.SbpPaymentPresenter

/** The payment screens' presenters and the SBP members list. */
@Module
class PaymentModule {
    /**
     * The SBP service comes from NetworkModule rather than from a Dagger binding.
     */
    @Provides
    fun sbpApi(): SbpApiMethods = NetworkModule.provideSbpService()

    /**
     * Types are written with their full package names instead of being imported.
     */
    @Provides
    fun chooseCardPresenter(userMapper: mapper.UserMapper, getLastObtainedCartUseCase: fg.GetLastObtainedCartUseCase) =
        ru.obterel.android.presenter.ChooseCardPresenter(userMapper, getLastObtainedCartUseCase)

    /**
     * GetSbpMembersUseCase is built by hand over the provided API, not injected, so each presenter
     * gets its own instance.
     */
    @Provides
    fun sbpPaymentPresenter(appCache: AppCache, api: SbpApiMethods) =
        SbpPaymentPresenter(appCache, GetSbpMembersUseCase(api))
}
