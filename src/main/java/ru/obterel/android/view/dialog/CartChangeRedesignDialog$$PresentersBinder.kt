/*
 * Moxy binder for CartChangeRedesignDialog. The one field it returns creates presenters through
 * the dialog's providePresenter, and bind writes the given presenter into the dialog's presenter
 * property.
 */
package ru.obterel.android.view.dialog

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.CartChangePresenter

/**
 * Binds the "presenter" field of CartChangeRedesignDialog.
 */
class `CartChangeRedesignDialog$$PresentersBinder` : PresenterBinder<CartChangeRedesignDialog>() {
    class PresenterBinding : PresenterField<CartChangeRedesignDialog>("presenter", null, CartChangePresenter::class.java) {
        override fun bind(target: CartChangeRedesignDialog?, presenter: MvpPresenter<*>?) {
            // The target must be non-null and the presenter a CartChangePresenter, or this throws.
            target!!.presenter = presenter as CartChangePresenter
        }

        override fun providePresenter(delegated: CartChangeRedesignDialog?): MvpPresenter<*> = delegated!!.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in CartChangeRedesignDialog>> = mutableListOf(PresenterBinding())
}
