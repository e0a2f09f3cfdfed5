/*
 * Moxy binder for EditAddressesDialog. Its one "presenter" field gets presenters from the dialog's
 * providePresenter and assigns the bound one to the dialog's property.
 */
package ru.obterel.android.view.dialog

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.EditAddressesPresenter

/** Binds the "presenter" field of EditAddressesDialog. */
class `EditAddressesDialog$$PresentersBinder` : PresenterBinder<EditAddressesDialog>() {
    class PresenterBinding : PresenterField<EditAddressesDialog>("presenter", null, EditAddressesPresenter::class.java) {
        override fun bind(target: EditAddressesDialog?, presenter: MvpPresenter<*>?) {
            // A null target throws at the double-bang, and any other presenter class fails the
            // cast.
            target!!.presenter = presenter as EditAddressesPresenter
        }

        override fun providePresenter(delegated: EditAddressesDialog?): MvpPresenter<*> = delegated!!.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in EditAddressesDialog>> = mutableListOf(PresenterBinding())
}
