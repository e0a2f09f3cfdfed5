/*
 * Connects BonusProgramFragment's presenter field to Moxy. The single PresenterField, named
 * "presenter" with a null tag, asks the fragment's providePresenter for a BonusProgramPresenter.
 * bind then stores that presenter in the fragment's lateinit field.
 */
package ru.obterel.android.view.fragment

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.BonusProgramPresenter

class `BonusProgramFragment$$PresentersBinder` : PresenterBinder<BonusProgramFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in BonusProgramFragment>> =
        mutableListOf(BonusPresenterBinding())

    inner class BonusPresenterBinding : PresenterField<BonusProgramFragment>(
        "presenter",
        null,
        BonusProgramPresenter::class.java
    ) {

        override fun bind(target: BonusProgramFragment, presenter: MvpPresenter<*>) {
            // The cast throws if Moxy hands over any other presenter type.
            target.presenter = presenter as BonusProgramPresenter
        }

        override fun providePresenter(delegated: BonusProgramFragment): MvpPresenter<*> =
            delegated.providePresenter()
    }
}
