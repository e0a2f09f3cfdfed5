/*
 * Hands Moxy a new HomeViewState on each getViewState call, typed as an MvpViewState.
 */
package ru.obterel.android.presenter.catalog

import kh.HomeViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `HomePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return HomeViewState()
    }
}
