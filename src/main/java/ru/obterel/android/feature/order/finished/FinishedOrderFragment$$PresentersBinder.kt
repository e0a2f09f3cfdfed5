/*
 * Tells Moxy how to fill FinishedOrderFragment's presenter field. The single binding takes new
 * instances from the fragment's providePresenter and assigns them by cast.
 */
package ru.obterel.android.feature.order.finished

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.FinishedOrderPresenter

/**
 * Binds the "presenter" field of FinishedOrderFragment.
 */
class `FinishedOrderFragment$$PresentersBinder` : PresenterBinder<FinishedOrderFragment>() {
    class PresenterBinding : PresenterField<FinishedOrderFragment>("presenter", null, FinishedOrderPresenter::class.java) {
        override fun bind(target: FinishedOrderFragment, presenter: MvpPresenter<*>) {
            // The parameters are non-null Kotlin types, so a null from Moxy throws. A presenter of
            // another type fails the cast.
            target.presenter = presenter as FinishedOrderPresenter
        }

        override fun providePresenter(delegated: FinishedOrderFragment): MvpPresenter<*> = delegated.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in FinishedOrderFragment>> = mutableListOf(PresenterBinding())
}
