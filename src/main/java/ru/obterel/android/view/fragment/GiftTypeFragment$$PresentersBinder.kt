/*
 * Binds GiftTypeFragment's "presenter" field for Moxy. New instances come from the fragment's
 * providePresenter, and bind writes the cast instance into the field.
 */
package ru.obterel.android.view.fragment

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.GiftTypePresenter

/**
 * Binds the "presenter" field of GiftTypeFragment.
 */
class `GiftTypeFragment$$PresentersBinder` : PresenterBinder<GiftTypeFragment>() {
    class PresenterBinding : PresenterField<GiftTypeFragment>("presenter", null, GiftTypePresenter::class.java) {
        override fun bind(target: GiftTypeFragment?, presenter: MvpPresenter<*>?) {
            // A null target throws at the !!, and a null or differently typed presenter fails the
            // cast.
            target!!.presenter = presenter as GiftTypePresenter
        }

        override fun providePresenter(delegated: GiftTypeFragment?): MvpPresenter<*> = delegated!!.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in GiftTypeFragment>> = mutableListOf(PresenterBinding())
}
