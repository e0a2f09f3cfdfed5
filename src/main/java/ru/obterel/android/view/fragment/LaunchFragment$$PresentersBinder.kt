/*
 * Binds LaunchFragment's "presenter" field for Moxy. New instances come from the fragment's
 * providePresenter, and bind assigns the instance Moxy supplies, cast to LaunchPresenter.
 */
package ru.obterel.android.view.fragment

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.LaunchPresenter

/**
 * Binds the single "presenter" field of LaunchFragment.
 */
class `LaunchFragment$$PresentersBinder` : PresenterBinder<LaunchFragment>() {
    class PresenterBinding : PresenterField<LaunchFragment>("presenter", null, LaunchPresenter::class.java) {
        override fun bind(target: LaunchFragment?, presenter: MvpPresenter<*>?) {
            // A null target throws at the !!; a null presenter fails the non-null cast.
            target!!.presenter = presenter as LaunchPresenter
        }

        override fun providePresenter(delegated: LaunchFragment?): MvpPresenter<*> = delegated!!.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in LaunchFragment>> = mutableListOf(PresenterBinding())
}
