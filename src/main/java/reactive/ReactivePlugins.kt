package reactive

import io.reactivex.plugins.RxJavaPlugins

/**
 * RxJava's global hooks.
 */
object ReactivePlugins {
    fun setErrorHandler(handler: (Throwable) -> Unit) {
        RxJavaPlugins.setErrorHandler(handler)
    }
}
