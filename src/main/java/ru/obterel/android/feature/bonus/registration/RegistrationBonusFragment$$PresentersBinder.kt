/*
 * Moxy binder for the bonus registration screen, naming RegistrationBonusPresenter as the
 * fragment's one presenter under the tag "presenter".
 */
package ru.obterel.android.feature.bonus.registration

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField

class `RegistrationBonusFragment$$PresentersBinder` : PresenterBinder<RegistrationBonusFragment>() {
    class PresenterBinding : PresenterField<RegistrationBonusFragment>("presenter", null, RegistrationBonusPresenter::class.java) {
        override fun bind(target: RegistrationBonusFragment, presenter: MvpPresenter<*>) {
            target.presenter = presenter as RegistrationBonusPresenter
        }

        /**
         * The fragment's own providePresenter builds the instance whenever Moxy has none stored
         * for that tag.
         */
        override fun providePresenter(delegated: RegistrationBonusFragment): MvpPresenter<*> = delegated.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in RegistrationBonusFragment>> = mutableListOf(PresenterBinding())
}
