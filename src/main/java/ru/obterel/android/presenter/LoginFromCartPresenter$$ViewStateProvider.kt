/*
 * Gives Moxy a new LoginFromCartViewState on each getViewState call, through which
 * LoginFromCartPresenter's commands reach the view.
 */
package ru.obterel.android.presenter

import views.LoginFromCartViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `LoginFromCartPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return LoginFromCartViewState()
    }

}
