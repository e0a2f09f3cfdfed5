/*
 * Builds the networking objects: a Gson with custom null and Date handling, an OkHttp client with
 * TLS settings, timeouts and a chain of interceptors, and the Retrofit services for the shop and
 * sbp APIs. provideGson and provideOkHttpClient produce the inputs that provideApiService needs,
 * so they are called first. provideApiService also routes every call through the error call
 * adapter, which receives the error reporter. The sbp service is built on its own and shares none
 * of this setup.
 */
package app.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import credentials.CredentialStore
import config.ApiUrls
import config.TesterOptions
import rx.SchedulersProvider
import app.errors.ErrorCallAdapterFactory
import app.errors.ServerErrorReporter
import java.util.Date
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import ru.obterel.android.data.net.ApiMethods
import ru.obterel.android.data.sbp.SbpApiMethods
import ru.obterel.android.network.util.DateTypeAdapter
import ru.obterel.android.network.util.NullableTypeAdapterFactory
import http.AppVersionInterceptor
import http.AuthInterceptor
import http.DeviceTokenInterceptor
import http.HeaderInterceptor
import http.TesterAuthInterceptor
import http.TimeInterceptor
import http.TlsConfig

object NetworkModule {

    /**
     * No client is passed, so Retrofit's default OkHttp client is used: none of the interceptors,
     * TLS settings or timeouts below apply, and its Gson lacks the custom adapters. Calls
     * subscribe on the io scheduler.
     */
    fun provideSbpService(): SbpApiMethods {
        val retrofit = Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(SchedulersProvider.io()))
            .baseUrl(ApiUrls.sbp)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        return retrofit.create(SbpApiMethods::class.java)
    }

    /**
     * Dates go through DateTypeAdapter instead of Gson's default date handling.
     */
    fun provideGson(): Gson {
        return GsonBuilder()
            .registerTypeAdapterFactory(NullableTypeAdapterFactory())
            .registerTypeAdapter(Date::class.java, DateTypeAdapter())
            .create()
    }

    fun provideApiService(
        okHttpClient: OkHttpClient,
        gson: Gson,
        errorReporter: ServerErrorReporter,
        credentialStore: CredentialStore
    ): ApiMethods {
        // Retrofit tries converters in the order added, so Scalars takes String and primitive
        // bodies before Gson sees them; swapping them would hand plain strings to Gson.
        val retrofit = Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(ApiUrls.shop)
            .addCallAdapterFactory(
                ErrorCallAdapterFactory.create(
                    credentialStore,
                    errorReporter
                )
            )
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        return retrofit.create(ApiMethods::class.java)
    }

    fun provideOkHttpClient(
        credentialStore: CredentialStore,
        timeInterceptor: TimeInterceptor
    ): OkHttpClient {
        // Headers (the session token among them) and bodies go to the device log in testers'
        // builds only; a release build logs nothing.
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            level = if (TesterOptions.TESTER_OPTIONS_AVAILABLE) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        }
        // The socket factory and trust manager both come from the same TlsConfig instance.
        val tlsConfig = TlsConfig()
        // Connect gives up after 15 seconds and a read after 120. Interceptors run in the order
        // added, so the logging one comes last and sees the headers added by every interceptor
        // before it.
        val builder = OkHttpClient.Builder()
            .sslSocketFactory(
                tlsConfig.socketFactory(),
                tlsConfig.trustManager()
            )
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .addInterceptor(HeaderInterceptor())
            .apply {
                // Tester auth depends on tester mode as it was when this client was built;
                // switching the mode later has no effect until a new client is built.
                if (TesterOptions.TESTER_OPTIONS_AVAILABLE && credentialStore.isTesterModeEnabled()) {
                    addInterceptor(TesterAuthInterceptor(credentialStore))
                }
            }
            .addInterceptor(
                AppVersionInterceptor(credentialStore.deviceToken(), "1.52.02")
            )
            .addInterceptor(AuthInterceptor(credentialStore))
            .addInterceptor(DeviceTokenInterceptor(credentialStore.deviceToken()))
            .addInterceptor(timeInterceptor)
            .addInterceptor(loggingInterceptor)

        // The device token is read here once, when the client is built, and handed to the version
        // and device-token interceptors.
        return builder.build()
    }
}
