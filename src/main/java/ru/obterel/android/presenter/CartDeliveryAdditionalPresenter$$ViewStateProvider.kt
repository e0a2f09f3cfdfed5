package ru.obterel.android.presenter

import kh.CartDeliveryAdditionalViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name followed by "$$ViewStateProvider"
class `CartDeliveryAdditionalPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Each call builds a new view state instead of reusing one.
     */
    override fun getViewState(): MvpViewState<out MvpView> =
        CartDeliveryAdditionalViewState()
}
