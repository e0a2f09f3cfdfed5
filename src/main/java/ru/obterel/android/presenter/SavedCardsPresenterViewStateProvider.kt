package ru.obterel.android.presenter

import kh.SavedCardsViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name
class `SavedCardsPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Builds a fresh view state object whenever it is called.
     */
    override fun getViewState(): MvpViewState<out MvpView> {
        return SavedCardsViewState()
    }
}
