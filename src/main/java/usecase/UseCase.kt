/*
 * Base for the app's operations. Subclasses build a Single in buildUseCase. execute runs it on io,
 * delivers the result to the callback on the main thread, and keeps the subscription in a shared
 * CompositeDisposable, so cancel disposes every pending run.
 */
package usecase

import callback.Callback
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import rx.SchedulersProvider

/**
 * One operation of the app's domain: run in the background, its result delivered to a callback on
 * the main thread. cancel() drops the runs still under way.
 */
abstract class UseCase<T, P> {

    private val disposables = CompositeDisposable()

    protected abstract fun buildUseCase(params: P?): Single<T>

    fun execute(callback: Callback<T>, params: P? = null) {
        disposables.add(
            buildUseCase(params)
                .subscribeOn(SchedulersProvider.io())
                .observeOn(SchedulersProvider.ui())
                .subscribeWith(callback)
        )
    }

    /** As execute, after a pause, so that a burst of calls can be cancelled before it runs. */
    fun executeDelayed(callback: Callback<T>, params: P?, delayMillis: Long) {
        disposables.add(
            Single.timer(delayMillis, TimeUnit.MILLISECONDS, SchedulersProvider.io())
                .flatMap { buildUseCase(params) }
                .subscribeOn(SchedulersProvider.io())
                .observeOn(SchedulersProvider.ui())
                .subscribeWith(callback)
        )
    }

    /**
     * Uses clear rather than dispose, so the use case can still be executed afterwards.
     */
    fun cancel() = disposables.clear()
}
