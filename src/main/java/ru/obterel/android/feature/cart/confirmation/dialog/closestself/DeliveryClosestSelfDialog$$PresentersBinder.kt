/*
 * Connects the closest pickup point dialog to DeliveryClosestSelfPresenter through Moxy, which
 * keeps the presenter under the tag "presenter" when the dialog is recreated.
 */
package ru.obterel.android.feature.cart.confirmation.dialog.closestself

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField

/**
 * Binds the single "presenter" field of DeliveryClosestSelfDialog.
 */
class `DeliveryClosestSelfDialog$$PresentersBinder` : PresenterBinder<DeliveryClosestSelfDialog>() {
    class PresenterBinding : PresenterField<DeliveryClosestSelfDialog>("presenter", null, DeliveryClosestSelfPresenter::class.java) {
        override fun bind(target: DeliveryClosestSelfDialog?, presenter: MvpPresenter<*>?) {
            target!!.presenter = presenter as DeliveryClosestSelfPresenter
        }

        /**
         * The dialog's providePresenter makes the presenter the first time Moxy asks; after that,
         * the stored one is rebound.
         */
        override fun providePresenter(delegated: DeliveryClosestSelfDialog?): MvpPresenter<*> = delegated!!.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in DeliveryClosestSelfDialog>> =
        arrayListOf(PresenterBinding())
}
