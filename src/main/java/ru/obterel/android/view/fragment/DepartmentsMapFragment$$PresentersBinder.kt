/*
 * Binds DepartmentsMapFragment's "presenter" field for Moxy. The fragment's providePresenter
 * creates instances, and bind casts the instance Moxy supplies and assigns it.
 */
package ru.obterel.android.view.fragment

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.profile.DepartmentsMapPresenter

/**
 * Binds the single "presenter" field of DepartmentsMapFragment.
 */
class `DepartmentsMapFragment$$PresentersBinder` : PresenterBinder<DepartmentsMapFragment>() {
    class PresenterBinding : PresenterField<DepartmentsMapFragment>("presenter", null, DepartmentsMapPresenter::class.java) {
        override fun bind(target: DepartmentsMapFragment?, presenter: MvpPresenter<*>?) {
            // A null target throws at the !!; a presenter that is not a DepartmentsMapPresenter
            // fails the cast.
            target!!.presenter = presenter as DepartmentsMapPresenter
        }

        override fun providePresenter(delegated: DepartmentsMapFragment?): MvpPresenter<*> = delegated!!.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in DepartmentsMapFragment>> = mutableListOf(PresenterBinding())
}
