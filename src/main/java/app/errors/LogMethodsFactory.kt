/*
 * Builds the Retrofit client of the error log at the shop's base URL, using only the plain RxJava2
 * and Gson factories. Without ErrorCallAdapterFactory, a failing log call is not reported and
 * signs no one out. Each call to create builds a new client.
 */
package app.errors

import config.ApiUrls
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import ru.obterel.android.data.net.LogMethods

/**
 * The error log client: a plain one, so that a failing log call cannot report itself.
 */
object LogMethodsFactory {
    fun create(): LogMethods = Retrofit.Builder()
        .baseUrl(ApiUrls.shop)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(LogMethods::class.java)
}
