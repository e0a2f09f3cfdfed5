/*
 * Tells Moxy that CartPaymentFragment has one presenter field, holding a CartPaymentPresenter,
 * under the tag "presenter".
 */
package ru.obterel.android.feature.cart.confirmation.dialog.payment

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.CartPaymentPresenter

/**
 * Binds the "presenter" field of CartPaymentFragment.
 */
class `CartPaymentFragment$$PresentersBinder` : PresenterBinder<CartPaymentFragment>() {
    class PresenterBinding : PresenterField<CartPaymentFragment>("presenter", null, CartPaymentPresenter::class.java) {
        override fun bind(target: CartPaymentFragment, presenter: MvpPresenter<*>) {
            target.presenter = presenter as CartPaymentPresenter
        }

        /**
         * Moxy asks the fragment to build the presenter when none is stored, then passes it to
         * bind, which casts it to CartPaymentPresenter.
         */
        override fun providePresenter(delegated: CartPaymentFragment): MvpPresenter<*> = delegated.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in CartPaymentFragment>> = mutableListOf(PresenterBinding())
}
