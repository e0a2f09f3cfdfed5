/*
 * Wires CartDeliveryFragment to CartDeliveryPresenter through Moxy: the fragment builds the
 * presenter, and bind assigns it.
 */
package ru.obterel.android.feature.cart.delivery

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField

/**
 * Binds the "presenter" field of CartDeliveryFragment.
 */
class `CartDeliveryFragment$$PresentersBinder` : PresenterBinder<CartDeliveryFragment>() {
    class PresenterBinding : PresenterField<CartDeliveryFragment>("presenter", null, CartDeliveryPresenter::class.java) {
        override fun bind(target: CartDeliveryFragment?, presenter: MvpPresenter<*>?) {
            // A null fragment throws at !!, and a presenter of another class fails the cast.
            target!!.presenter = presenter as CartDeliveryPresenter
        }

        override fun providePresenter(delegated: CartDeliveryFragment?): MvpPresenter<*> = delegated!!.providePresenter()
    }

    /**
     * The single binding in this list is the fragment's only presenter field known to Moxy.
     */
    override fun getPresenterFields(): MutableList<PresenterField<in CartDeliveryFragment>> = mutableListOf(PresenterBinding())
}
