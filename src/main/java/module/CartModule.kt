/*
 * Supplies the cart and checkout presenters by passing the injected use cases, mappers, cache and
 * analytics into their constructors. No binding here is scoped, so each injection builds a new
 * presenter, and any state the cart screens share lives only in what they are given, such as the
 * singleton AppCache. Two different classes named CartDeliveryPresenter are provided: the imported
 * one from the presenter package and one from the feature cart delivery package. The second is
 * therefore written with its full name. Because Dagger keys bindings by type, the two never clash.
 */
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
import ru.obterel.android.presenter.CartDeliveryAdditionalPresenter
import ru.obterel.android.presenter.CartDeliveryPresenter
import ru.obterel.android.presenter.CartPaymentPresenter
import ru.obterel.android.presenter.GiftTypePresenter
import ru.obterel.android.presenter.cart.CompensationPresenter
import analytics.Analytics2
import dh.AdditionalProductsMapper
import fg.AddCartItemUseCase
import fg.ApplyCompensationUseCase
import fg.RemoveCartItemUseCase
import fg.SelectGiftsUseCase
import fg.SetAdditionalItemsUseCase
import fg.UpdateCartAdditionalUseCase
import mapper.CartMapper
import mapper.CatalogItemModelMapper
import ng.GetLocalUserUseCase
import promo.ActivatePromoEventsUseCase
import promo.DeletePromoEventsUseCase
import sales.AdditionalSalesUseCase
import usecase.AddPromoCodeUseCase
import usecase.DeleteCartUseCase
import usecase.ObtainCartUseCase
import usecase.SetCartFlagsUseCase
import wg.CartRepository

@Module
class CartModule {
    /**
     * Gets Analytics from the hh package, while the delivery presenter below gets Analytics2 from
     * the analytics package; these are different types and cannot be swapped.
     */
    @Provides
    fun cartPaymentPresenter(
        appCache: AppCache,
        mapper: PaymentMapper,
        getLastObtainedCartUseCase: GetLastObtainedCartUseCase,
        getUserUseCase: GetUserUseCase,
        getCachePaymentTypeUseCase: GetCachePaymentTypeUseCase,
        analytics: Analytics
    ) = CartPaymentPresenter(appCache, mapper, getLastObtainedCartUseCase, getUserUseCase, getCachePaymentTypeUseCase, analytics)

    /**
     * Shares GetLastObtainedCartUseCase with the payment and compensation presenters, so all of
     * them read the cart from the same source.
     */
    @Provides
    fun cartChangePresenter(
        appCache: AppCache,
        getLastObtainedCartUseCase: GetLastObtainedCartUseCase,
        getLocalizationSettingsUseCase: GetLocalizationSettingsUseCase
    ) = CartChangePresenter(appCache, getLastObtainedCartUseCase, getLocalizationSettingsUseCase)

    /**
     * Sixteen dependencies go to the constructor by position, in the order listed. When the
     * constructor changes, keep this parameter list and the call in step, because two arguments of
     * the same type could trade places unnoticed.
     */
    @Provides
    fun cartDeliveryPresenter(
        appCache: AppCache,
        repository: CartRepository,
        selectGiftsUseCase: SelectGiftsUseCase,
        mapper: CartMapper,
        additionalSalesUseCase: AdditionalSalesUseCase,
        analytics: Analytics2,
        addCartItemUseCase: AddCartItemUseCase,
        setCartFlagsUseCase: SetCartFlagsUseCase,
        addPromoCodeUseCase: AddPromoCodeUseCase,
        obtainCartUseCase: ObtainCartUseCase,
        deleteCartUseCase: DeleteCartUseCase,
        removeCartItemUseCase: RemoveCartItemUseCase,
        catalogItemModelMapper: CatalogItemModelMapper,
        deletePromoEventsUseCase: DeletePromoEventsUseCase,
        activatePromoEventsUseCase: ActivatePromoEventsUseCase,
        getLastObtainedCartUseCase: GetLastObtainedCartUseCase
    ) = CartDeliveryPresenter(
        appCache, repository, selectGiftsUseCase, mapper, additionalSalesUseCase, analytics, addCartItemUseCase,
        setCartFlagsUseCase, addPromoCodeUseCase, obtainCartUseCase, deleteCartUseCase, removeCartItemUseCase,
        catalogItemModelMapper, deletePromoEventsUseCase, activatePromoEventsUseCase, getLastObtainedCartUseCase
    )

    /**
     * Takes the same use case type as the delivery presenter; whether they share one instance
     * depends on that use case's own scope.
     */
    @Provides
    fun giftTypePresenter(selectGiftsUseCase: SelectGiftsUseCase) = GiftTypePresenter(selectGiftsUseCase)

    /**
     * The AppCache passed here is the singleton from AppModule, so it is the same instance the
     * other cart presenters see.
     */
    @Provides
    fun cartDeliveryAdditionalPresenter(
        repository: CartRepository,
        updateCartAdditionalUseCase: UpdateCartAdditionalUseCase,
        setAdditionalItemsUseCase: SetAdditionalItemsUseCase,
        additionalProductsMapper: AdditionalProductsMapper,
        appCache: AppCache
    ) = CartDeliveryAdditionalPresenter(
        repository, updateCartAdditionalUseCase, setAdditionalItemsUseCase, additionalProductsMapper, appCache
    )

    /**
     * Takes GetLocalUserUseCase rather than GetUserUseCase, unlike the payment presenter.
     */
    @Provides
    fun compensationPresenter(
        userUseCase: GetLocalUserUseCase,
        getLastObtainedCartUseCase: GetLastObtainedCartUseCase,
        applyCompensationUseCase: ApplyCompensationUseCase
    ) = CompensationPresenter(userUseCase, getLastObtainedCartUseCase, applyCompensationUseCase)

    /**
     * Builds the feature package's CartDeliveryPresenter from five use cases, a much smaller set
     * than the presenter-package class of the same name above.
     */
    @Provides
    fun cartDeliveryTermsPresenter(
        obtainCartUseCase: ObtainCartUseCase,
        additionalSalesUseCase: AdditionalSalesUseCase,
        addCartItemUseCase: AddCartItemUseCase,
        removeCartItemUseCase: RemoveCartItemUseCase,
        deleteCartUseCase: DeleteCartUseCase
    ) = ru.obterel.android.feature.cart.delivery.CartDeliveryPresenter(
        obtainCartUseCase, additionalSalesUseCase, addCartItemUseCase, removeCartItemUseCase, deleteCartUseCase
    )
}
