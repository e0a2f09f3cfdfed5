/*
 * Lets Moxy fill CartConfirmationFragment's "presenter" field. New instances come from the
 * fragment's createPresenter. bind casts whichever instance Moxy holds and assigns it, so a
 * fragment created again gets the kept presenter rather than a new one.
 */
package ru.obterel.android.view.fragment

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.CartConfirmationPresenter

/**
 * Binds the single "presenter" field of CartConfirmationFragment.
 */
class `CartConfirmationFragment$$PresentersBinder` : PresenterBinder<CartConfirmationFragment>() {
    class PresenterBinding : PresenterField<CartConfirmationFragment>("presenter", null, CartConfirmationPresenter::class.java) {
        override fun bind(target: CartConfirmationFragment?, presenter: MvpPresenter<*>?) {
            // A null target throws at the !!; a null presenter fails the non-null cast.
            target!!.presenter = presenter as CartConfirmationPresenter
        }

        override fun providePresenter(delegated: CartConfirmationFragment?): MvpPresenter<*> = delegated!!.createPresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in CartConfirmationFragment>> {
        // Sized for the one binding added below.
        val presenters = ArrayList<PresenterField<in CartConfirmationFragment>>(1)

        presenters.add(PresenterBinding())

        return presenters
    }
}
