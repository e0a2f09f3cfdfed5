/*
 * Dagger module that pulls the context, API client and cart repository out of AppComponent for the
 * rest of the graph, and constructs the restaurant list and map presenters from their use cases.
 * None of the bindings is scoped, so each request builds a new instance. Any component that
 * includes this module must have AppComponent bound.
 */
package bg

import android.content.Context
import ch.DepartmentInfoModelMapper
import dagger.Module
import dagger.Provides
import dg.GetDepartmentsInfoUseCase
import di.AppComponent
import fg.GetLastObtainedCartUseCase
import geo.GetCurrentLocationUseCase
import hg.GetCurrentCityUseCase
import ru.obterel.android.data.net.ApiMethods
import ru.obterel.android.presenter.profile.DepartmentsInfoPresenter
import ru.obterel.android.presenter.profile.DepartmentsMapPresenter
import wg.CartRepository

/**
 * The restaurant screens' presenters, and what they take from the app.
 */
@Module
object DepartmentsModule {

    @Provides
    fun context(appComponent: AppComponent): Context = appComponent.context()

    @Provides
    fun api(appComponent: AppComponent): ApiMethods = appComponent.apiMethods()

    @Provides
    fun cartRepository(appComponent: AppComponent): CartRepository = appComponent.cartRepository()

    /**
     * The list presenter takes the last obtained cart use case, the departments use case and the
     * model mapper, in that constructor order.
     */
    @Provides
    fun departmentsInfoPresenter(
        getLastObtainedCartUseCase: GetLastObtainedCartUseCase,
        getDepartmentsInfoUseCase: GetDepartmentsInfoUseCase,
        mapper: DepartmentInfoModelMapper
    ) = DepartmentsInfoPresenter(getLastObtainedCartUseCase, getDepartmentsInfoUseCase, mapper)

    /**
     * The map presenter needs only the current location and the current city.
     */
    @Provides
    fun departmentsMapPresenter(
        getCurrentLocationUseCase: GetCurrentLocationUseCase,
        getCurrentCityUseCase: GetCurrentCityUseCase
    ) = DepartmentsMapPresenter(getCurrentLocationUseCase, getCurrentCityUseCase)
}
