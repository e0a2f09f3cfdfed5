/*
 * Gives Moxy a new SelectAddressOnMapViewState each time the map presenter asks for its view
 * state.
 */
package ru.obterel.android.feature.address.screen.map

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `SelectAddressOnMapPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = SelectAddressOnMapViewState()
}
