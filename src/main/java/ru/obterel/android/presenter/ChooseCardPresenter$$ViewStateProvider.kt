package ru.obterel.android.presenter

import kh.ChooseCardViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by its class name.
open class `ChooseCardPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Each call builds a fresh ChooseCardViewState; nothing is cached here.
     */
    override fun getViewState(): MvpViewState<out MvpView> = ChooseCardViewState()
}
