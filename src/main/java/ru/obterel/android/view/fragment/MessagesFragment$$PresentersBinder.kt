/*
 * Binds MessagesFragment's "presenter" field for Moxy. New instances come from the fragment's
 * createPresenter, and bind assigns the instance Moxy supplies, cast to MessagesPresenter.
 */
package ru.obterel.android.view.fragment

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.MessagesPresenter

/** Binds the "presenter" field of MessagesFragment. */
class `MessagesFragment$$PresentersBinder` : PresenterBinder<MessagesFragment>() {
    class PresenterBinding : PresenterField<MessagesFragment>("presenter", null, MessagesPresenter::class.java) {
        override fun bind(target: MessagesFragment?, presenter: MvpPresenter<*>?) {
            // A null target throws at the !!, and a null or differently typed presenter fails the
            // cast.
            target!!.presenter = presenter as MessagesPresenter
        }

        override fun providePresenter(delegated: MessagesFragment?): MvpPresenter<*> = delegated!!.createPresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in MessagesFragment>> = mutableListOf(PresenterBinding())
}
