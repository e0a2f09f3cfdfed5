/*
 * Gives Moxy a new LaunchViewState on each getViewState call, through which LaunchPresenter's
 * commands reach the view.
 */
package ru.obterel.android.presenter

import views.LaunchViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `LaunchPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return LaunchViewState()
    }

}
