/*
 * Provides the app-wide Dagger bindings: the context, cache and credential store, navigation from
 * one Cicerone instance, and the network stack. The network chain builds in order: the credential
 * store feeds both the OkHttp client and the error reporter, and these, with Gson, make
 * ApiMethods. Singletons are made once per component. router and navigatorHolder are not scoped,
 * but they always come from the same cicerone field.
 */
package module

import android.app.Application
import android.content.Context
import app.errors.ServerErrorReporter
import app.network.NetworkModule
import com.github.terrakok.cicerone.Cicerone
import com.github.terrakok.cicerone.NavigatorHolder
import com.google.gson.Gson
import credentials.CredentialStore
import dagger.Module
import dagger.Provides
import http.TimeInterceptor
import javax.inject.Provider
import javax.inject.Singleton
import navigation.Router
import okhttp3.OkHttpClient
import ru.obterel.android.data.cache.AppCache
import ru.obterel.android.data.net.ApiMethods
import worker.GoulashWorkerFactory

@Module
class AppModule(private val application: Application) {

    /**
     * Created once with the module, so the Router and NavigatorHolder it hands out belong
     * together; a navigator set on the holder receives this router's commands.
     */
    private val cicerone: Cicerone<Router> = Cicerone.create(Router())

    @Provides
    fun context(): Context = application

    @Provides
    @Singleton
    fun appCache(): AppCache = AppCache(application)

    @Provides
    @Singleton
    fun credentialStore(): CredentialStore = CredentialStore(application)

    @Provides
    fun router(): Router = cicerone.router

    @Provides
    fun navigatorHolder(): NavigatorHolder = cicerone.getNavigatorHolder()

    @Provides
    @Singleton
    fun gson(): Gson = NetworkModule.provideGson()

    @Provides
    @Singleton
    fun serverErrorReporter(credentialStore: CredentialStore) = ServerErrorReporter(credentialStore)

    @Provides
    @Singleton
    fun okHttpClient(credentialStore: CredentialStore): OkHttpClient =
        NetworkModule.provideOkHttpClient(credentialStore, TimeInterceptor())

    @Provides
    @Singleton
    fun apiMethods(
        okHttpClient: OkHttpClient,
        gson: Gson,
        reporter: ServerErrorReporter,
        credentialStore: CredentialStore
    ): ApiMethods = NetworkModule.provideApiService(okHttpClient, gson, reporter, credentialStore)

    /**
     * Takes ApiMethods through a Provider, so the API is obtained only when a worker asks for it,
     * not when the factory is made.
     */
    @Provides
    @Singleton
    fun workerFactory(api: Provider<ApiMethods>, credentialStore: CredentialStore) =
        GoulashWorkerFactory(api, credentialStore)
}

/**
 * A hand-made factory that only builds AppModule from the Application.
 */
object AppModuleFactory {
    class Factory {
        fun create(application: Application) = AppModule(application)
    }

    fun factory() = Factory()
}
