/*
 * Moxy binder for CartAdditionalDialog. Its single "presenter" field gets a new
 * CartDeliveryAdditionalPresenter from the dialog's providePresenter and is bound by storing the
 * presenter into the dialog.
 */
package ru.obterel.android.view.dialog

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.CartDeliveryAdditionalPresenter

/**
 * Binds the "presenter" field of CartAdditionalDialog.
 */
class `CartAdditionalDialog$$PresentersBinder` : PresenterBinder<CartAdditionalDialog>() {
    class PresenterBinding : PresenterField<CartAdditionalDialog>("presenter", null, CartDeliveryAdditionalPresenter::class.java) {
        override fun bind(target: CartAdditionalDialog?, presenter: MvpPresenter<*>?) {
            // A null target throws at the double-bang, and any other presenter class fails the
            // cast.
            target!!.presenter = presenter as CartDeliveryAdditionalPresenter
        }

        override fun providePresenter(delegated: CartAdditionalDialog?): MvpPresenter<*> = delegated!!.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in CartAdditionalDialog>> = mutableListOf(PresenterBinding())
}
