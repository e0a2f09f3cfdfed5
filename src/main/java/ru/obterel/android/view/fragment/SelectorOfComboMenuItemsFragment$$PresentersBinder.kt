/*
 * Registers SelectorOfComboMenuItemsFragment's presenter with Moxy. getPresenterFields returns one
 * field. That field's providePresenter delegates to the fragment's providePresenter, and its bind
 * writes the result into the fragment's presenter property.
 */
package ru.obterel.android.view.fragment

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.SelectorOfComboMenuItemsPresenter

/**
 * Binds the single "presenter" field of SelectorOfComboMenuItemsFragment.
 */
class `SelectorOfComboMenuItemsFragment$$PresentersBinder` : PresenterBinder<SelectorOfComboMenuItemsFragment>() {
    class PresenterBinding : PresenterField<SelectorOfComboMenuItemsFragment>("presenter", null, SelectorOfComboMenuItemsPresenter::class.java) {
        /**
         * Both parameters must be non-null in practice: the !! and the unchecked cast throw on
         * null or on a presenter of another class.
         */
        override fun bind(target: SelectorOfComboMenuItemsFragment?, presenter: MvpPresenter<*>?) {
            target!!.presenter = presenter as SelectorOfComboMenuItemsPresenter
        }

        override fun providePresenter(delegated: SelectorOfComboMenuItemsFragment?): MvpPresenter<*> = delegated!!.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in SelectorOfComboMenuItemsFragment>> {
        val presenters = ArrayList<PresenterField<in SelectorOfComboMenuItemsFragment>>(1)

        presenters.add(PresenterBinding())

        return presenters
    }
}
