/*
 * Attaches AddressesConfirmationPresenter to the address confirmation dialog via Moxy, keyed by
 * the tag "presenter".
 */
package ru.obterel.android.feature.cart.confirmation.dialog.address

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField

/**
 * Binds the single "presenter" field of AddressesConfirmationDialog.
 */
class `AddressesConfirmationDialog$$PresentersBinder` : PresenterBinder<AddressesConfirmationDialog>() {
    class PresenterBinding : PresenterField<AddressesConfirmationDialog>("presenter", null, AddressesConfirmationPresenter::class.java) {
        override fun bind(target: AddressesConfirmationDialog?, presenter: MvpPresenter<*>?) {
            // A null dialog throws at !!, and a presenter of any other class fails the cast.
            target!!.presenter = presenter as AddressesConfirmationPresenter
        }

        override fun providePresenter(delegated: AddressesConfirmationDialog?): MvpPresenter<*> = delegated!!.providePresenter()
    }

    /**
     * arrayListOf gives an ArrayList, which satisfies the MutableList return type just as
     * mutableListOf would.
     */
    override fun getPresenterFields(): MutableList<PresenterField<in AddressesConfirmationDialog>> =
        arrayListOf(PresenterBinding())
}
