/*
 * Lets Moxy create the map screen's presenter through the fragment and then store it in the
 * fragment.
 */
package ru.obterel.android.feature.address.screen.map

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField

/**
 * Binds the single "presenter" field of SelectAddressOnMapFragment.
 */
class `SelectAddressOnMapFragment$$PresentersBinder` : PresenterBinder<SelectAddressOnMapFragment>() {
    class PresenterBinding : PresenterField<SelectAddressOnMapFragment>("presenter", null, SelectAddressOnMapPresenter::class.java) {
        override fun bind(target: SelectAddressOnMapFragment?, presenter: MvpPresenter<*>?) {
            // The cast assumes Moxy hands back the presenter made by providePresenter below, and
            // the fragment must not be null at bind time.
            target!!.presenter = presenter as SelectAddressOnMapPresenter
        }

        /**
         * Creation is left to the fragment, so the fragment controls how the presenter is built
         * and injected.
         */
        override fun providePresenter(delegated: SelectAddressOnMapFragment?): MvpPresenter<*> = delegated!!.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in SelectAddressOnMapFragment>> =
        mutableListOf(PresenterBinding())
}
