/*
 * Moxy binder for CancelOrderDialog. It offers one "presenter" field whose binding creates the
 * presenter through the dialog's providePresenter and assigns the one it receives to the dialog.
 */
package ru.obterel.android.view.dialog

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.CancelOrderDialogPresenter

/**
 * Binds the "presenter" field of CancelOrderDialog.
 */
class `CancelOrderDialog$$PresentersBinder` : PresenterBinder<CancelOrderDialog>() {
    class PresenterBinding : PresenterField<CancelOrderDialog>("presenter", null, CancelOrderDialogPresenter::class.java) {
        /**
         * The parameters are non-null Kotlin types, so a null passed from Java fails at the call.
         * A presenter of any class other than CancelOrderDialogPresenter fails the cast.
         */
        override fun bind(target: CancelOrderDialog, presenter: MvpPresenter<*>) {
            target.presenter = presenter as CancelOrderDialogPresenter
        }

        override fun providePresenter(delegated: CancelOrderDialog): MvpPresenter<*> = delegated.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in CancelOrderDialog>> = mutableListOf(PresenterBinding())
}
