/*
 * Dagger module that re-exposes the API client and app cache from AppComponent, so any component
 * including it must have AppComponent bound.
 */
package bg

import dagger.Module
import dagger.Provides
import di.AppComponent
import ru.obterel.android.data.cache.AppCache
import ru.obterel.android.data.net.ApiMethods

/** What the bonus screens' own components take from the app's. */
@Module
object BonusAppBindings {
    @Provides
    fun api(appComponent: AppComponent): ApiMethods = appComponent.apiMethods()

    @Provides
    fun appCache(appComponent: AppComponent): AppCache = appComponent.appCache()
}
