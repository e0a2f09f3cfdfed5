/*
 * Moxy binder for CompensationDialog. It exposes one "presenter" field, created by the dialog's
 * providePresenter and bound by assignment to the dialog's property.
 */
package ru.obterel.android.view.dialog

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.cart.CompensationPresenter

/**
 * Binds the "presenter" field of CompensationDialog.
 */
class `CompensationDialog$$PresentersBinder` : PresenterBinder<CompensationDialog>() {
    class PresenterBinding : PresenterField<CompensationDialog>("presenter", null, CompensationPresenter::class.java) {
        override fun bind(target: CompensationDialog?, presenter: MvpPresenter<*>?) {
            // A null target throws at the double-bang, and a presenter that is not a
            // CompensationPresenter fails the cast.
            target!!.presenter = presenter as CompensationPresenter
        }

        override fun providePresenter(delegated: CompensationDialog?): MvpPresenter<*> = delegated!!.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in CompensationDialog>> = mutableListOf(PresenterBinding())
}
