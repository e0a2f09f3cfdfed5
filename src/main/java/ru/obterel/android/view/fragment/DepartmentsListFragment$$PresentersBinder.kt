/*
 * Binds DepartmentsListFragment's "presenter" field for Moxy. New instances come from the
 * fragment's createPresenter, and bind assigns whichever instance Moxy supplies, cast to
 * DepartmentPresenter.
 */
package ru.obterel.android.view.fragment

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.DepartmentPresenter

/**
 * Binds the single "presenter" field of DepartmentsListFragment.
 */
class `DepartmentsListFragment$$PresentersBinder` : PresenterBinder<DepartmentsListFragment>() {
    class PresenterBinding : PresenterField<DepartmentsListFragment>("presenter", null, DepartmentPresenter::class.java) {
        override fun bind(target: DepartmentsListFragment?, presenter: MvpPresenter<*>?) {
            // A null target throws at the !!, and a null or differently typed presenter fails the
            // cast.
            target!!.presenter = presenter as DepartmentPresenter
        }

        override fun providePresenter(delegated: DepartmentsListFragment?): MvpPresenter<*> = delegated!!.createPresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in DepartmentsListFragment>> = mutableListOf(PresenterBinding())
}
