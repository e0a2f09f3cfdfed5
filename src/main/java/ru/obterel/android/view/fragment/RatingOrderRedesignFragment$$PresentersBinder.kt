/*
 * Connects RatingOrderRedesignFragment to Moxy. getPresenterFields hands Moxy one field. Moxy gets
 * an instance from that field's providePresenter, which calls the fragment's createPresenter, and
 * then passes the instance back through bind into the fragment's presenter property.
 */
package ru.obterel.android.view.fragment

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.RatingOrderRedesignPresenter

/**
 * Binds the "presenter" field of RatingOrderRedesignFragment.
 */
class `RatingOrderRedesignFragment$$PresentersBinder` : PresenterBinder<RatingOrderRedesignFragment>() {
    class PresenterBinding : PresenterField<RatingOrderRedesignFragment>("presenter", null, RatingOrderRedesignPresenter::class.java) {
        override fun bind(target: RatingOrderRedesignFragment, presenter: MvpPresenter<*>) {
            // A presenter of any other class fails here with a ClassCastException.
            target.presenter = presenter as RatingOrderRedesignPresenter
        }

        override fun providePresenter(delegated: RatingOrderRedesignFragment): MvpPresenter<*> = delegated.createPresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in RatingOrderRedesignFragment>> = mutableListOf(PresenterBinding())
}
