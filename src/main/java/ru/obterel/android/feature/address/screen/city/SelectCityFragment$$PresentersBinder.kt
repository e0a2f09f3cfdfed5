/*
 * Lets Moxy fill SelectCityFragment's "presenter" field with a SelectCityPresenter, with a null
 * presenter id. providePresenter has the fragment create it, and bind casts the result into the
 * field. A presenter of any other type fails that cast with ClassCastException.
 */
package ru.obterel.android.feature.address.screen.city

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField

/**
 * Binds the single "presenter" field of SelectCityFragment.
 */
class `SelectCityFragment$$PresentersBinder` : PresenterBinder<SelectCityFragment>() {
    class PresenterBinding : PresenterField<SelectCityFragment>("presenter", null, SelectCityPresenter::class.java) {
        override fun bind(target: SelectCityFragment?, presenter: MvpPresenter<*>?) {
            target!!.presenter = presenter as SelectCityPresenter
        }

        override fun providePresenter(delegated: SelectCityFragment?): MvpPresenter<*> = delegated!!.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in SelectCityFragment>> =
        mutableListOf(PresenterBinding())
}
