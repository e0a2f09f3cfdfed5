/*
 * Moxy binder for SbpPaymentDialog, placing an SbpPaymentPresenter in the dialog's presenter
 * field.
 */
package ru.obterel.android.feature.cart.confirmation.dialog.sbp

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.SbpPaymentPresenter

/**
 * Binds the "presenter" field of SbpPaymentDialog.
 */
class `SbpPaymentDialog$$PresentersBinder` : PresenterBinder<SbpPaymentDialog>() {
    class PresenterBinding : PresenterField<SbpPaymentDialog>("presenter", null, SbpPaymentPresenter::class.java) {
        override fun bind(target: SbpPaymentDialog?, presenter: MvpPresenter<*>?) {
            // A null dialog throws at !!; the presenter is cast to SbpPaymentPresenter, the class
            // given to PresenterField, before it is stored in the field.
            target!!.presenter = presenter as SbpPaymentPresenter
        }

        override fun providePresenter(delegated: SbpPaymentDialog?): MvpPresenter<*> = delegated!!.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in SbpPaymentDialog>> = mutableListOf(PresenterBinding())
}
