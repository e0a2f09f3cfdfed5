/*
 * Moxy's provider for SelectCityPresenter: getViewState returns a new SelectCityViewState from
 * this package.
 */
package ru.obterel.android.presenter.select_city

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `SelectCityPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = SelectCityViewState()
}
