/*
 * Supplies Moxy with SavedCardsFragment's single presenter field. The presenter comes from the
 * fragment's createPresenter, and bind puts it into the fragment's presenter property.
 */
package ru.obterel.android.view.fragment

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.SavedCardsPresenter

/**
 * Binds the single "presenter" field of SavedCardsFragment.
 */
class `SavedCardsFragment$$PresentersBinder` : PresenterBinder<SavedCardsFragment>() {
    class PresenterBinding : PresenterField<SavedCardsFragment>("presenter", null, SavedCardsPresenter::class.java) {
        /**
         * The parameters are nullable in the signature, but a null target stops with a
         * NullPointerException at the !!, and a null or foreign presenter fails the cast.
         */
        override fun bind(target: SavedCardsFragment?, presenter: MvpPresenter<*>?) {
            target!!.presenter = presenter as SavedCardsPresenter
        }

        override fun providePresenter(delegated: SavedCardsFragment?): MvpPresenter<*> = delegated!!.createPresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in SavedCardsFragment>> {
        val presenters = ArrayList<PresenterField<in SavedCardsFragment>>(1)

        presenters.add(PresenterBinding())

        return presenters
    }
}
