/*
 * Gives Moxy the one presenter field of SelectDeliveryFragment. Its instance is built by the
 * fragment's createPresenter and assigned back to the fragment's presenter property by bind.
 */
package ru.obterel.android.view.fragment

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.select_city.SelectDeliveryPresenter

/**
 * Binds the single "presenter" field of SelectDeliveryFragment.
 */
class `SelectDeliveryFragment$$PresentersBinder` : PresenterBinder<SelectDeliveryFragment>() {
    class PresenterBinding : PresenterField<SelectDeliveryFragment>("presenter", null, SelectDeliveryPresenter::class.java) {
        /**
         * Nullable in the signature only: a null target throws at the !!, and anything but a
         * SelectDeliveryPresenter fails the cast.
         */
        override fun bind(target: SelectDeliveryFragment?, presenter: MvpPresenter<*>?) {
            target!!.presenter = presenter as SelectDeliveryPresenter
        }

        override fun providePresenter(delegated: SelectDeliveryFragment?): MvpPresenter<*> = delegated!!.createPresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in SelectDeliveryFragment>> =
        mutableListOf(PresenterBinding())
}
