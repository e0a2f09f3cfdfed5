/*
 * Gives Moxy a new SelectCityViewState each time the city picker presenter asks for its view
 * state.
 */
package ru.obterel.android.feature.address.screen.city

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `SelectCityPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = SelectCityViewState()
}
