/*
 * Tells Moxy how SelectDeliveryFlowFragment gets its presenter through one PresenterField, tagged
 * "presenter", with a null presenter id and the SelectDeliveryFlowPresenter class. Moxy calls
 * providePresenter to have the fragment create it, then bind to store it in the fragment's field.
 */
package ru.obterel.android.feature.address

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField

/**
 * Binds the single "presenter" field of SelectDeliveryFlowFragment.
 */
class `SelectDeliveryFlowFragment$$PresentersBinder` : PresenterBinder<SelectDeliveryFlowFragment>() {
    class PresenterBinding : PresenterField<SelectDeliveryFlowFragment>("presenter", null, SelectDeliveryFlowPresenter::class.java) {
        override fun bind(target: SelectDeliveryFlowFragment?, presenter: MvpPresenter<*>?) {
            target!!.presenter = presenter as SelectDeliveryFlowPresenter
        }

        override fun providePresenter(delegated: SelectDeliveryFlowFragment?): MvpPresenter<*> = delegated!!.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in SelectDeliveryFlowFragment>> =
        mutableListOf(PresenterBinding())
}
