/*
 * Tells Moxy how to fill AgreementFragment's "presenter" field: the fragment itself supplies new
 * instances through providePresenter, and bind assigns the one Moxy keeps.
 */
package ru.obterel.android.view.fragment

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.AgreementPresenter

class `AgreementFragment$$PresentersBinder` : PresenterBinder<AgreementFragment>() {
    class PresenterBinding : PresenterField<AgreementFragment>("presenter", null, AgreementPresenter::class.java) {
        override fun bind(target: AgreementFragment, presenter: MvpPresenter<*>) {
            // The cast throws if Moxy hands over a presenter of another class.
            target.presenter = presenter as AgreementPresenter
        }

        override fun providePresenter(delegated: AgreementFragment): MvpPresenter<*> = delegated.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in AgreementFragment>> = mutableListOf(PresenterBinding())
}
