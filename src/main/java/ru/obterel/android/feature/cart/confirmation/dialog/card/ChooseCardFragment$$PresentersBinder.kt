/*
 * Moxy binder giving ChooseCardFragment its ChooseCardPresenter; the fragment creates it when no
 * presenter is stored under "presenter".
 */
package ru.obterel.android.feature.cart.confirmation.dialog.card

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.ChooseCardPresenter

/**
 * Binds the "presenter" field of ChooseCardFragment.
 */
class `ChooseCardFragment$$PresentersBinder` : PresenterBinder<ChooseCardFragment>() {
    class PresenterBinding : PresenterField<ChooseCardFragment>("presenter", null, ChooseCardPresenter::class.java) {
        override fun bind(target: ChooseCardFragment?, presenter: MvpPresenter<*>?) {
            // Both arguments arrive nullable; !! throws on a null fragment, and the cast throws
            // for any presenter that is not a ChooseCardPresenter.
            target!!.presenter = presenter as ChooseCardPresenter
        }

        override fun providePresenter(delegated: ChooseCardFragment?): MvpPresenter<*> = delegated!!.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in ChooseCardFragment>> = mutableListOf(PresenterBinding())
}
