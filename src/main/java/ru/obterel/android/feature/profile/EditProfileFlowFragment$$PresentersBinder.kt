/*
 * Tells Moxy how to fill EditProfileFlowFragment's presenter field with an EditProfilePresenter.
 * The binding gets it from the fragment's providePresenter.
 */
package ru.obterel.android.feature.profile

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField

/** Binds the "presenter" field of EditProfileFlowFragment. */
class `EditProfileFlowFragment$$PresentersBinder` : PresenterBinder<EditProfileFlowFragment>() {
    class PresenterBinding : PresenterField<EditProfileFlowFragment>("presenter", null, EditProfilePresenter::class.java) {
        override fun bind(target: EditProfileFlowFragment?, presenter: MvpPresenter<*>?) {
            // Throws if the fragment is null or the presenter is of another type.
            target!!.presenter = presenter as EditProfilePresenter
        }

        override fun providePresenter(delegated: EditProfileFlowFragment?): MvpPresenter<*> = delegated!!.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in EditProfileFlowFragment>> = mutableListOf(PresenterBinding())
}
