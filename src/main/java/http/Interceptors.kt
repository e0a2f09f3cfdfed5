/*
 * OkHttp interceptors, each of which copies the outgoing request, sets one or more headers, and
 * passes it down the chain. header() replaces any earlier value of the same name, so when two set
 * one header, the one that runs later decides. Values come from constructor arguments, the
 * credential store or the device clock.
 */
package http

import credentials.CredentialStore
import java.util.TimeZone
import okhttp3.Interceptor
import okhttp3.Response

/** Headers every request carries. */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(
        chain.request().newBuilder()
            .header("Accept", "application/json")
            .header("Platform", "android")
            .build()
    )
}

/** The tester's credentials, in testers' builds only. */
class TesterAuthInterceptor(private val credentialStore: CredentialStore) : Interceptor {
    /**
     * deviceToken() is read on every request, so a changed token applies from the next call.
     */
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(
        chain.request().newBuilder().header("Tester-Device", credentialStore.deviceToken()).build()
    )
}

/** The app's version, with the installation it runs on. */
class AppVersionInterceptor(private val deviceToken: String, private val version: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(
        chain.request().newBuilder()
            .header("App-Version", version)
            .header("User-Agent", "android/$version/$deviceToken")
            .build()
    )
}

/** The signed-in user's session token, when there is one. */
class AuthInterceptor(private val credentialStore: CredentialStore) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Without a token the request goes out unchanged, with no Authorization header.
        val token = credentialStore.token ?: return chain.proceed(chain.request())
        return chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").build())
    }
}

/** The installation's id. */
class DeviceTokenInterceptor(private val deviceToken: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(
        chain.request().newBuilder().header("Device-Token", deviceToken).build()
    )
}

/** The device's time zone, so that the server answers in local time. */
class TimeInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(
        chain.request().newBuilder().header("Time-Zone", TimeZone.getDefault().id).build()
    )
}
