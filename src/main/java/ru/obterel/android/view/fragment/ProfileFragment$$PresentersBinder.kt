/*
 * Gives Moxy one field binding for ProfileFragment. Moxy takes new instances from the fragment's
 * providePresenter, which reads them from the injected provider. bind assigns the instance Moxy
 * keeps to the fragment's presenter field.
 */
package ru.obterel.android.view.fragment

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.ProfilePresenter

/** Binds the profile's presenter field for Moxy, the instance from the fragment's providePresenter. */
class `ProfileFragment$$PresentersBinder` : PresenterBinder<ProfileFragment>() {

    override fun getPresenterFields(): List<PresenterField<in ProfileFragment>> = arrayListOf(
        ProfilePresenterField(),
    )

    /**
     * An inner class, so each instance belongs to a binder instance.
     */
    inner class ProfilePresenterField : PresenterField<ProfileFragment>(
        "presenter",
        null,
        ProfilePresenter::class.java,
    ) {
        override fun bind(target: ProfileFragment, presenter: MvpPresenter<*>) {
            // Throws if the presenter is not a ProfilePresenter.
            target.presenter = presenter as ProfilePresenter
        }

        override fun providePresenter(delegated: ProfileFragment): MvpPresenter<*> = delegated.providePresenter()
    }
}
