/*
 * Hands Moxy a new CompensationViewState on every getViewState call, typed as an MvpViewState of
 * some MvpView.
 */
package ru.obterel.android.presenter.cart

import kh.CompensationViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `CompensationPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return CompensationViewState()
    }
}
