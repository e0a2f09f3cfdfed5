/*
 * Moxy view-state provider for MessagesPresenter: each getViewState call returns a new
 * MessagesViewState instance.
 */
package ru.obterel.android.presenter

import kh.MessagesViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `MessagesPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return MessagesViewState()
    }
}
