/*
 * Binds LoginFromCartFragment's "presenter" field for Moxy. The fragment's providePresenter makes
 * new instances, and bind casts the instance Moxy keeps and assigns it.
 */
package ru.obterel.android.view.fragment

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.LoginFromCartPresenter

/**
 * Binds the single "presenter" field of LoginFromCartFragment.
 */
class `LoginFromCartFragment$$PresentersBinder` : PresenterBinder<LoginFromCartFragment>() {
    class PresenterBinding : PresenterField<LoginFromCartFragment>("presenter", null, LoginFromCartPresenter::class.java) {
        override fun bind(target: LoginFromCartFragment?, presenter: MvpPresenter<*>?) {
            // A null target or presenter throws, so the field is never left null by this call.
            target!!.presenter = presenter as LoginFromCartPresenter
        }

        override fun providePresenter(delegated: LoginFromCartFragment?): MvpPresenter<*> = delegated!!.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in LoginFromCartFragment>> = mutableListOf(PresenterBinding())
}
