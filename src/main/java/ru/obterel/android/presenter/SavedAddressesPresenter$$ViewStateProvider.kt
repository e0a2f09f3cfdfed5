package ru.obterel.android.presenter

import kh.SavedAddressesViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name
class `SavedAddressesPresenter$$ViewStateProvider` : ViewStateProvider() {

    /**
     * Builds a fresh view state object whenever it is called.
     */
    override fun getViewState(): MvpViewState<out MvpView> {
        return SavedAddressesViewState()
    }

}
