/*
 * The redesigned saved addresses fragment gets SavedAddressesPresenter through this Moxy binder;
 * the fragment creates the presenter itself when none is stored.
 */
package ru.obterel.android.feature.burger.address

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField

/** Binds the "presenter" field of SavedAddressesRedesignFragment. */
class `SavedAddressesRedesignFragment$$PresentersBinder` : PresenterBinder<SavedAddressesRedesignFragment>() {
    class PresenterBinding : PresenterField<SavedAddressesRedesignFragment>("presenter", null, SavedAddressesPresenter::class.java) {
        override fun bind(target: SavedAddressesRedesignFragment?, presenter: MvpPresenter<*>?) {
            // Both arguments are nullable here; a null target throws at !!, and a presenter of
            // another class fails the cast.
            target!!.presenter = presenter as SavedAddressesPresenter
        }

        override fun providePresenter(delegated: SavedAddressesRedesignFragment?): MvpPresenter<*> = delegated!!.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in SavedAddressesRedesignFragment>> = mutableListOf(PresenterBinding())
}
