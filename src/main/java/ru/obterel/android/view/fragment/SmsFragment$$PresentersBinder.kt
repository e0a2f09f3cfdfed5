/*
 * Binds SmsFragment's presenter through Moxy. The fragment's createPresenter makes the
 * SmsCodePresenter, and bind stores it in the fragment's presenter property.
 */
package ru.obterel.android.view.fragment

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.SmsCodePresenter

/**
 * Binds the single "presenter" field of SmsFragment.
 */
class `SmsFragment$$PresentersBinder` : PresenterBinder<SmsFragment>() {
    class PresenterBinding : PresenterField<SmsFragment>("presenter", null, SmsCodePresenter::class.java) {
        override fun bind(target: SmsFragment?, presenter: MvpPresenter<*>?) {
            // A null target throws at the !!, and a presenter of another class fails the cast.
            target!!.presenter = presenter as SmsCodePresenter
        }

        override fun providePresenter(delegated: SmsFragment?): MvpPresenter<*> = delegated!!.createPresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in SmsFragment>> = mutableListOf(PresenterBinding())
}
