/*
 * Builds each presenter by passing its injected dependencies to the constructor in order. All
 * bindings are unscoped, so every injection gets a new presenter. Shared state flows only through
 * the injected objects: CartSubject goes to the home, catalog and search presenters, and
 * CatalogSortSubject goes to the catalog presenter. The sort presenter instead gets
 * SendSortCatalogUseCase and CatalogSortModel. Analytics2 here is imported from the hh package,
 * not from the analytics package that CartModule uses, so the two modules do not hand out the same
 * analytics type.
 */
package module

import ch.BannerMapper
import ch.CatalogMapper
import dagger.Module
import dagger.Provides
import dg.GetDepartmentByIdUseCase
import eg.GetBannersByPromoPageIdUseCase
import eg.GetBannersUseCase
import fg.AddCartItemUseCase
import fg.CartSubject
import fg.GetLastObtainedCartUseCase
import fg.RemoveCartItemUseCase
import gg.CatalogSortModel
import gg.CatalogSortSubject
import gg.CatalogSubject
import gg.GetCatalogUseCase
import gg.GetCategoryByIdUseCase
import gg.GetRecommendedProductsUseCase
import gg.SearchUseCase
import gg.SendSortCatalogUseCase
import hh.Analytics
import hh.Analytics2
import kg.VisibilityOrderScoreSubject
import mg.GetVisibilityLocationBubble
import mg.VisibilityNotificationIndicator
import ng.GetLocalUserUseCase
import ng.GetSearchHistoryUseCase
import ng.GetSettingsUseCase
import ng.GetUserUseCase
import ng.RemoveUserSearchHistoryUseCase
import ru.obterel.android.data.cache.AppCache
import ru.obterel.android.presenter.CatalogPresenter
import ru.obterel.android.presenter.SearchPresenter
import ru.obterel.android.presenter.SortCatalogPresenter
import ru.obterel.android.presenter.banners.BannerNewPresenter
import ru.obterel.android.presenter.banners.BannersPagerPresenter
import ru.obterel.android.presenter.catalog.HomePresenter
import wg.CartRepository

/**
 * The presenters of the home screen, the catalog, its search and sorting, the promo stories, and the
 * rating of the last order that the home screen offers.
 */
@Module
class CatalogModule {
    /**
     * HomePresenter takes both GetLocalUserUseCase and GetUserUseCase, plus three visibility
     * sources, passed in the listed order. Twelve arguments go by position, so a change to its
     * constructor needs the same change here.
     */
    @Provides
    fun homePresenter(
        appCache: AppCache,
        getLocalUserUseCase: GetLocalUserUseCase,
        getUserUseCase: GetUserUseCase,
        cartRepository: CartRepository,
        cartSubject: CartSubject,
        getDepartmentByIdUseCase: GetDepartmentByIdUseCase,
        getBannersUseCase: GetBannersUseCase,
        getVisibilityLocationBubble: GetVisibilityLocationBubble,
        getSettingsUseCase: GetSettingsUseCase,
        visibilityOrderScoreSubject: VisibilityOrderScoreSubject,
        visibilityNotificationIndicator: VisibilityNotificationIndicator,
        analytics: Analytics
    ) = HomePresenter(
        appCache, getLocalUserUseCase, getUserUseCase, cartRepository, cartSubject, getDepartmentByIdUseCase, getBannersUseCase,
        getVisibilityLocationBubble, getSettingsUseCase, visibilityOrderScoreSubject, visibilityNotificationIndicator, analytics
    )

    /**
     * The sort subject, the catalog subject and the cart subject come last; this order must match
     * CatalogPresenter's constructor.
     */
    @Provides
    fun catalogPresenter(
        analytics: Analytics2,
        getLastObtainedCartUseCase: GetLastObtainedCartUseCase,
        getCatalogUseCase: GetCatalogUseCase,
        mapper: CatalogMapper,
        addCartItemUseCase: AddCartItemUseCase,
        removeCartItemUseCase: RemoveCartItemUseCase,
        catalogSortSubject: CatalogSortSubject,
        catalogSubject: CatalogSubject,
        cartSubject: CartSubject
    ) = CatalogPresenter(
        analytics, getLastObtainedCartUseCase, getCatalogUseCase, mapper, addCartItemUseCase, removeCartItemUseCase,
        catalogSortSubject, catalogSubject, cartSubject
    )

    /**
     * Takes the cart add and remove use cases and CartSubject just as the catalog presenter does,
     * so both show the same cart state.
     */
    @Provides
    fun searchPresenter(
        addCartItemUseCase: AddCartItemUseCase,
        searchUseCase: SearchUseCase,
        cartSubject: CartSubject,
        getLastObtainedCartUseCase: GetLastObtainedCartUseCase,
        mapper: CatalogMapper,
        removeCartItemUseCase: RemoveCartItemUseCase,
        getSearchHistoryUseCase: GetSearchHistoryUseCase,
        removeUserSearchHistoryUseCase: RemoveUserSearchHistoryUseCase,
        getCategoryByIdUseCase: GetCategoryByIdUseCase,
        getRecommendedProductsUseCase: GetRecommendedProductsUseCase,
        analytics: Analytics2
    ) = SearchPresenter(
        addCartItemUseCase, searchUseCase, cartSubject, getLastObtainedCartUseCase, mapper, removeCartItemUseCase,
        getSearchHistoryUseCase, removeUserSearchHistoryUseCase, getCategoryByIdUseCase, getRecommendedProductsUseCase, mapper, analytics
    )

    /**
     * CatalogSortModel is injected as a value, so the sort presenter starts from whatever model
     * the graph provides.
     */
    @Provides
    fun sortCatalogPresenter(sendSortCatalogUseCase: SendSortCatalogUseCase, catalogSortModel: CatalogSortModel) =
        SortCatalogPresenter(sendSortCatalogUseCase, catalogSortModel)

    /**
     * Pairs the promo-page banner loader with BannerMapper.
     */
    @Provides
    fun bannerNewPresenter(useCase: GetBannersByPromoPageIdUseCase, mapper: BannerMapper) = BannerNewPresenter(useCase, mapper)

    /**
     * Needs no dependencies, so Dagger builds it with nothing injected, and a new one each time.
     */
    @Provides
    fun bannersPagerPresenter() = BannersPagerPresenter()
}
