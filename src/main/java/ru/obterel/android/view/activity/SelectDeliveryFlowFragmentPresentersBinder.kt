/*
 * Moxy binder for SelectDeliveryFlowFragment: it declares one presenter field, creates its
 * presenter by calling the fragment's providePresenter, and assigns the result back into the
 * fragment's presenter property.
 */
package ru.obterel.android.view.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField

import ru.obterel.android.presenter.select_city.SelectDeliveryFlowPresenter

class `SelectDeliveryFlowFragment$$PresentersBinder` : PresenterBinder<SelectDeliveryFlowFragment>() {

    override fun getPresenterFields(): MutableList<PresenterField<in SelectDeliveryFlowFragment>> {
        return mutableListOf(PresenterFieldImpl())
    }

    inner class PresenterFieldImpl :
        PresenterField<SelectDeliveryFlowFragment>("presenter", null, SelectDeliveryFlowPresenter::class.java) {
        override fun bind(target: SelectDeliveryFlowFragment, presenter: MvpPresenter<*>) {
            // The cast holds because this field is declared for SelectDeliveryFlowPresenter's
            // class.
            target.presenter = presenter as SelectDeliveryFlowPresenter
        }

        override fun providePresenter(delegated: SelectDeliveryFlowFragment): MvpPresenter<*> {
            return delegated.providePresenter()
        }
    }
}
