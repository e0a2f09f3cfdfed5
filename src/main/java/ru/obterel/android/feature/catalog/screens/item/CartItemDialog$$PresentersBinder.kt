/*
 * Lets Moxy create and fill CartItemDialog's CartItemPresenter. The one PresenterField names the
 * field "presenter", gets new instances from the dialog's providePresenter and assigns them by
 * cast.
 */
package ru.obterel.android.feature.catalog.screens.item

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.CartItemPresenter

/**
 * Binds the single "presenter" field of CartItemDialog.
 */
class `CartItemDialog$$PresentersBinder` : PresenterBinder<CartItemDialog>() {
    class PresenterBinding : PresenterField<CartItemDialog>("presenter", null, CartItemPresenter::class.java) {
        override fun bind(target: CartItemDialog?, presenter: MvpPresenter<*>?) {
            // The non-null assertion throws if Moxy passes no dialog. A presenter of another type
            // fails the cast.
            target!!.presenter = presenter as CartItemPresenter
        }

        override fun providePresenter(delegated: CartItemDialog?): MvpPresenter<*> = delegated!!.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in CartItemDialog>> {
        val presenters = ArrayList<PresenterField<in CartItemDialog>>(1)

        presenters.add(PresenterBinding())

        return presenters
    }
}
