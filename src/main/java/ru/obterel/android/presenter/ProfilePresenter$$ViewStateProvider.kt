/*
 * Supplies Moxy with a new ProfileViewState on every getViewState call, serving as this
 * presenter's view state.
 */
package ru.obterel.android.presenter

import kh.ProfileViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `ProfilePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return ProfileViewState()
    }

}
