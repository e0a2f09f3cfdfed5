/*
 * A Retrofit call adapter factory that hands each call to RxJava2's factory and then taps the
 * returned stream for errors. Every error passes through onError, which clears the token on a 401
 * and reports HTTP errors, while the error still reaches the subscriber unchanged. Return types
 * that the Rx factory does not handle are left to other factories.
 */
package app.errors

import credentials.CredentialStore
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * RxJava adapters for the API whose HTTP errors go to the error reporter on their way to the
 * caller; a 401 also signs the user out.
 */
class ErrorCallAdapterFactory private constructor(
    private val credentialStore: CredentialStore,
    private val reporter: ServerErrorReporter
) : CallAdapter.Factory() {

    private val rxFactory = RxJava2CallAdapterFactory.create()

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        @Suppress("UNCHECKED_CAST")
        val delegate = rxFactory.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
        return object : CallAdapter<Any, Any> {
            /**
             * The body type is the delegate's, so converters see the same type they would without
             * this wrapper.
             */
            override fun responseType(): Type = delegate.responseType()

            override fun adapt(call: Call<Any>): Any {
                // doOnError runs the hook and then passes the error on. It fires once per
                // subscription, so a stream that is subscribed twice reports its error twice.
                return when (val adapted = delegate.adapt(call)) {
                    is Single<*> -> adapted.doOnError(::onError)
                    is Observable<*> -> adapted.doOnError(::onError)
                    is Completable -> adapted.doOnError(::onError)
                    is Maybe<*> -> adapted.doOnError(::onError)
                    is Flowable<*> -> adapted.doOnError(::onError)
                    else -> adapted
                }
            }
        }
    }

    private fun onError(error: Throwable) {
        // Network and parsing failures are not HttpExceptions, so they neither sign the user out
        // nor get reported.
        if (error !is HttpException) return
        // Clearing the stored token signs the user out; the 401 is still reported after that.
        if (error.code() == 401) credentialStore.token = null
        reporter.reportException(error)
    }

    companion object {
        fun create(credentialStore: CredentialStore, reporter: ServerErrorReporter) =
            ErrorCallAdapterFactory(credentialStore, reporter)
    }
}
