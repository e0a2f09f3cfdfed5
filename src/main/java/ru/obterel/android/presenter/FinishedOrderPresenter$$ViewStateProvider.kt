package ru.obterel.android.presenter

import kh.FinishedOrderViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy locates this provider by the presenter's class name
open class `FinishedOrderPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Each call returns a new view state that records commands and replays them to views that
     * attach.
     */
    override fun getViewState(): MvpViewState<out MvpView> = FinishedOrderViewState()
}
