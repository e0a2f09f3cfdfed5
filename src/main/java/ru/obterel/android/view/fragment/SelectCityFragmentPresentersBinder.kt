/*
 * Links SelectCityFragment's presenter property to Moxy. It declares one presenter field, creates
 * that presenter through the fragment's providePresenter, and writes the result back into the
 * fragment.
 */
package ru.obterel.android.view.fragment

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.select_city.SelectCityPresenter

class `SelectCityFragment$$PresentersBinder` : PresenterBinder<SelectCityFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in SelectCityFragment>> =
            mutableListOf(PresenterBinding())

    inner class PresenterBinding : PresenterField<SelectCityFragment>(
            "presenter",
            null,
            SelectCityPresenter::class.java
    ) {
        override fun bind(target: SelectCityFragment, presenter: MvpPresenter<*>) {
            // The cast holds because providePresenter always returns a SelectCityPresenter.
            target.presenter = presenter as SelectCityPresenter
        }

        override fun providePresenter(delegated: SelectCityFragment): MvpPresenter<*> =
                delegated.providePresenter()
    }
}
