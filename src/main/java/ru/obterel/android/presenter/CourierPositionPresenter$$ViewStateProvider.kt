package ru.obterel.android.presenter

import kh.CourierPositionViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by its class name.
open class `CourierPositionPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Each call builds a fresh CourierPositionViewState; nothing is cached here.
     */
    override fun getViewState(): MvpViewState<out MvpView> = CourierPositionViewState()
}
