/*
 * Wires the bonus program info dialog to its presenter through Moxy: the dialog builds the
 * presenter, and bind assigns it back to the dialog's presenter field.
 */
package ru.obterel.android.feature.bonus.details.dialog

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField

class `BonusProgramInfoDialog$$PresentersBinder` : PresenterBinder<BonusProgramInfoDialog>() {
    class PresenterBinding : PresenterField<BonusProgramInfoDialog>("presenter", null, BonusProgramInfoPresenter::class.java) {
        override fun bind(target: BonusProgramInfoDialog, presenter: MvpPresenter<*>) {
            // The presenter class named in PresenterField is the one this cast expects; any other
            // class throws ClassCastException.
            target.presenter = presenter as BonusProgramInfoPresenter
        }

        override fun providePresenter(delegated: BonusProgramInfoDialog): MvpPresenter<*> = delegated.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in BonusProgramInfoDialog>> = mutableListOf(PresenterBinding())
}
