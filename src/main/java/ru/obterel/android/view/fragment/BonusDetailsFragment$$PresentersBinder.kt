/*
 * Lets Moxy fill BonusDetailsFragment's "presenter" field. providePresenter asks the fragment for
 * a fresh instance, and bind assigns the instance Moxy keeps after casting it to
 * BonusDetailsPresenter.
 */
package ru.obterel.android.view.fragment

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.BonusDetailsPresenter

class `BonusDetailsFragment$$PresentersBinder` : PresenterBinder<BonusDetailsFragment>() {
    class PresenterBinding : PresenterField<BonusDetailsFragment>("presenter", null, BonusDetailsPresenter::class.java) {
        override fun bind(target: BonusDetailsFragment, presenter: MvpPresenter<*>) {
            target.presenter = presenter as BonusDetailsPresenter
        }

        override fun providePresenter(delegated: BonusDetailsFragment): MvpPresenter<*> = delegated.providePresenter()
    }

    /**
     * A single entry, since the fragment has one presenter field.
     */
    override fun getPresenterFields(): MutableList<PresenterField<in BonusDetailsFragment>> = mutableListOf(PresenterBinding())
}
