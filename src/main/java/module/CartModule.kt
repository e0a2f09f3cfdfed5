package module

import ch.PaymentMapper
import dagger.Module
import dagger.Provides
import fg.GetCachePaymentTypeUseCase
import fg.GetLastObtainedCartUseCase
import hh.Analytics
import mg.GetLocalizationSettingsUseCase
import ng.GetUserUseCase
import ru.obterel.android.data.cache.AppCache
import ru.obterel.android.presenter.CartChangePresenter
import ru.obterel.android.presenter.CartPaymentPresenter

@Module
class CartModule {
    @Provides
    fun cartPaymentPresenter(
        appCache: AppCache,
        mapper: PaymentMapper,
        getLastObtainedCartUseCase: GetLastObtainedCartUseCase,
        getUserUseCase: GetUserUseCase,
        getCachePaymentTypeUseCase: GetCachePaymentTypeUseCase,
        analytics: Analytics
    ) = CartPaymentPresenter(appCache, mapper, getLastObtainedCartUseCase, getUserUseCase, getCachePaymentTypeUseCase, analytics)

    @Provides
    fun cartChangePresenter(
        appCache: AppCache,
        getLastObtainedCartUseCase: GetLastObtainedCartUseCase,
        getLocalizationSettingsUseCase: GetLocalizationSettingsUseCase
    ) = CartChangePresenter(appCache, getLastObtainedCartUseCase, getLocalizationSettingsUseCase)
}
