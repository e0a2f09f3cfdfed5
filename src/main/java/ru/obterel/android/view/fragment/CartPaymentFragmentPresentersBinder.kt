/*
 * Connects CartPaymentFragment's presenter field to Moxy. The one PresenterField, named
 * "presenter" with a null tag, creates a CartPaymentPresenter through the fragment's
 * providePresenter. bind then writes it into the fragment's lateinit field.
 */
package ru.obterel.android.view.fragment

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.CartPaymentPresenter

class `CartPaymentFragment$$PresentersBinder` : PresenterBinder<CartPaymentFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in CartPaymentFragment>> =
        mutableListOf(CartPresenterBinding())

    inner class CartPresenterBinding : PresenterField<CartPaymentFragment>(
        "presenter",
        null,
        CartPaymentPresenter::class.java
    ) {

        override fun bind(target: CartPaymentFragment, presenter: MvpPresenter<*>) {
            // The cast throws if a different presenter type is passed in.
            target.presenter = presenter as CartPaymentPresenter
        }

        override fun providePresenter(delegated: CartPaymentFragment): MvpPresenter<*> =
            delegated.providePresenter()
    }
}
