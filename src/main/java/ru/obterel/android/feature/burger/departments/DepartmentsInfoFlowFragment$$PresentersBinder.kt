/*
 * Moxy binder that links DepartmentsInfoFlowFragment to DepartmentsInfoPresenter from the profile
 * presenter package, stored under the tag "presenter".
 */
package ru.obterel.android.feature.burger.departments

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.profile.DepartmentsInfoPresenter

/**
 * Binds the single "presenter" field of DepartmentsInfoFlowFragment.
 */
class `DepartmentsInfoFlowFragment$$PresentersBinder` : PresenterBinder<DepartmentsInfoFlowFragment>() {
    class PresenterBinding : PresenterField<DepartmentsInfoFlowFragment>("presenter", null, DepartmentsInfoPresenter::class.java) {
        override fun bind(target: DepartmentsInfoFlowFragment?, presenter: MvpPresenter<*>?) {
            // Assigns the stored or newly made presenter. The cast throws ClassCastException if it
            // is not a DepartmentsInfoPresenter, and !! throws on a null target.
            target!!.presenter = presenter as DepartmentsInfoPresenter
        }

        override fun providePresenter(delegated: DepartmentsInfoFlowFragment?): MvpPresenter<*> = delegated!!.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in DepartmentsInfoFlowFragment>> = mutableListOf(PresenterBinding())
}
