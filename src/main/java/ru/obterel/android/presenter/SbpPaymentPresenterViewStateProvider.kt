package ru.obterel.android.presenter

import kh.SbpPaymentViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name
class `SbpPaymentPresenter$$ViewStateProvider` : ViewStateProvider() {

    /**
     * Builds a fresh view state object on every call here.
     */
    override fun getViewState(): MvpViewState<out MvpView> {
        return SbpPaymentViewState()
    }

}
