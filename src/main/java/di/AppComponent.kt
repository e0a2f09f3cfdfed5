/*
 * The app-wide singleton graph, made through Factory from an AppModule and a ComponentInitializer.
 * It inherits every injector interface, so one instance serves all screens. Its provision methods
 * expose the context, router, navigation, cache, credentials, API and cart repository to the
 * components that depend on it or bind it.
 */
package di

import android.content.Context
import com.github.terrakok.cicerone.NavigatorHolder
import credentials.CredentialStore
import dagger.BindsInstance
import ag.DialogInjector
import ag.FragmentInjector
import dagger.Component
import initializer.ComponentInitializer
import javax.inject.Singleton
import module.AppModule
import module.BonusModule
import module.CartModule
import module.CatalogModule
import module.OrdersModule
import module.PaymentModule
import navigation.Router
import ru.obterel.android.ObterelApplication
import ru.obterel.android.data.cache.AppCache
import ru.obterel.android.data.net.ApiMethods
import wg.CartRepository

@Singleton
@Component(modules = [AppModule::class, CartModule::class, CatalogModule::class, BonusModule::class, OrdersModule::class, PaymentModule::class])
interface AppComponent : CartComponent, ParentComponent, AddressComponent, AddressesComponent, FragmentInjector, DialogInjector,
    CatalogComponent, ViewComponent, FragmentComponent, ChooseCardInjector, BonusComponent, LaunchComponent, FlowDependencies,
    ag.ChooseCardInjector, ConfirmationComponent, PaymentComponent,
    SavedCardsComponent,
    OrderComponent, OrdersComponent, ProfileComponent, ScreenComponent {

    fun inject(application: ObterelApplication)

    override fun context(): Context

    override fun router(): Router

    fun navigatorHolder(): NavigatorHolder

    override fun appCache(): AppCache

    override fun credentialStore(): CredentialStore

    override fun apiMethods(): ApiMethods

    fun cartRepository(): CartRepository

    @Component.Factory
    interface Factory {
        fun create(appModule: AppModule, @BindsInstance initializer: ComponentInitializer): AppComponent
    }
}

object AppComponentFactory {
    fun factory(): AppComponent.Factory = DaggerAppComponent.factory()
}
