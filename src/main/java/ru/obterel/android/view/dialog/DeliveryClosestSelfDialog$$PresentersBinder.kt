/*
 * Moxy binder for DeliveryClosestSelfDialog. getPresenterFields returns a list holding the one
 * "presenter" binding. That binding creates the presenter through the dialog's providePresenter
 * and stores the presenter it is given in the dialog.
 */
package ru.obterel.android.view.dialog

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.cart.DeliveryClosestSelfPresenter

/**
 * Binds the single "presenter" field of DeliveryClosestSelfDialog.
 */
class `DeliveryClosestSelfDialog$$PresentersBinder` : PresenterBinder<DeliveryClosestSelfDialog>() {
    class PresenterBinding : PresenterField<DeliveryClosestSelfDialog>("presenter", null, DeliveryClosestSelfPresenter::class.java) {
        override fun bind(target: DeliveryClosestSelfDialog?, presenter: MvpPresenter<*>?) {
            // The target must not be null, and the presenter must be a
            // DeliveryClosestSelfPresenter, or the cast throws.
            target!!.presenter = presenter as DeliveryClosestSelfPresenter
        }

        override fun providePresenter(delegated: DeliveryClosestSelfDialog?): MvpPresenter<*> = delegated!!.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in DeliveryClosestSelfDialog>> {
        // Capacity 1 matches the single field added below.
        val presenters = ArrayList<PresenterField<in DeliveryClosestSelfDialog>>(1)

        presenters.add(PresenterBinding())

        return presenters
    }
}
