package ru.obterel.android.presenter

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import moxy.MvpPresenter
import moxy.MvpView

/**
 * A presenter whose subscriptions end with it.
 */
abstract class BasePresenter<V : MvpView> : MvpPresenter<V>() {

    protected val compositeDisposable = CompositeDisposable()

    /** The same subscriptions, under the name many presenters use. */
    protected val disposables: CompositeDisposable get() = compositeDisposable

    fun addDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }
}
