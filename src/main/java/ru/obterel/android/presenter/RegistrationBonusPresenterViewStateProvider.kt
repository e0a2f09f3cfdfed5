package ru.obterel.android.presenter

import kh.RegistrationBonusViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name
class `RegistrationBonusPresenter$$ViewStateProvider` : ViewStateProvider() {

    /**
     * Builds a fresh view state object on every call here.
     */
    override fun getViewState(): MvpViewState<out MvpView> {
        return RegistrationBonusViewState()
    }

}
