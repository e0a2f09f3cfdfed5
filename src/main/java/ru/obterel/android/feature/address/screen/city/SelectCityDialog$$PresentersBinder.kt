/*
 * Lets Moxy fill SelectCityDialog's "presenter" field with a SelectCityPresenter. providePresenter
 * asks the dialog itself to create it, and bind casts the result and assigns it.
 * SelectCityFragment's binder uses the same presenter class, each through its own providePresenter
 * method.
 */
package ru.obterel.android.feature.address.screen.city

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField

/**
 * Binds the single "presenter" field of SelectCityDialog.
 */
class `SelectCityDialog$$PresentersBinder` : PresenterBinder<SelectCityDialog>() {
    class PresenterBinding : PresenterField<SelectCityDialog>("presenter", null, SelectCityPresenter::class.java) {
        override fun bind(target: SelectCityDialog?, presenter: MvpPresenter<*>?) {
            target!!.presenter = presenter as SelectCityPresenter
        }

        override fun providePresenter(delegated: SelectCityDialog?): MvpPresenter<*> = delegated!!.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in SelectCityDialog>> =
        mutableListOf(PresenterBinding())
}
