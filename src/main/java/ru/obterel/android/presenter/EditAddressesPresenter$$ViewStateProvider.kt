package ru.obterel.android.presenter

import kh.EditAddressesViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by its class name.
open class `EditAddressesPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Each call builds a fresh EditAddressesViewState; nothing is cached here.
     */
    override fun getViewState(): MvpViewState<out MvpView> = EditAddressesViewState()
}
