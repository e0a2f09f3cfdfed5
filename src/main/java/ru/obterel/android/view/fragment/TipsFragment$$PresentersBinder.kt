/*
 * Moxy's hook into TipsFragment. The lone field gets its instance from the fragment's
 * providePresenter, and bind assigns it to the fragment's presenter property.
 */
package ru.obterel.android.view.fragment

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.TipsPresenter

/**
 * Binds the "presenter" field of TipsFragment.
 */
class `TipsFragment$$PresentersBinder` : PresenterBinder<TipsFragment>() {
    class PresenterBinding : PresenterField<TipsFragment>("presenter", null, TipsPresenter::class.java) {
        override fun bind(target: TipsFragment, presenter: MvpPresenter<*>) {
            // Throws ClassCastException for any presenter other than a TipsPresenter.
            target.presenter = presenter as TipsPresenter
        }

        override fun providePresenter(delegated: TipsFragment): MvpPresenter<*> = delegated.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in TipsFragment>> = mutableListOf(PresenterBinding())
}
