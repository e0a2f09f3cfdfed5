/*
 * Lets Moxy create the search dialog's presenter through the dialog and then store it in the
 * dialog.
 */
package ru.obterel.android.feature.address.screen.search

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField

/**
 * Binds the single "presenter" field of SelectDeliverySearchDialog.
 */
class `SelectDeliverySearchDialog$$PresentersBinder` : PresenterBinder<SelectDeliverySearchDialog>() {
    class PresenterBinding : PresenterField<SelectDeliverySearchDialog>("presenter", null, SelectDeliverySearchPresenter::class.java) {
        override fun bind(target: SelectDeliverySearchDialog?, presenter: MvpPresenter<*>?) {
            // The cast assumes Moxy hands back the presenter from providePresenter below, and the
            // dialog must not be null at bind time.
            target!!.presenter = presenter as SelectDeliverySearchPresenter
        }

        /**
         * Creation is left to the dialog, which decides how the presenter is built and configured.
         */
        override fun providePresenter(delegated: SelectDeliverySearchDialog?): MvpPresenter<*> = delegated!!.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in SelectDeliverySearchDialog>> =
        mutableListOf(PresenterBinding())
}
