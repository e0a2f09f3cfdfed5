package ru.obterel.android.presenter

import kh.DepartmentViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by its class name.
open class `DepartmentPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Each call builds a fresh DepartmentViewState; nothing is cached here.
     */
    override fun getViewState(): MvpViewState<out MvpView> = DepartmentViewState()
}
