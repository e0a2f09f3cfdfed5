/*
 * Moxy provider that builds a new CancelOrderDialogViewState whenever the presenter's view state
 * is requested.
 */
package ru.obterel.android.presenter

import kh.CancelOrderDialogViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `CancelOrderDialogPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return CancelOrderDialogViewState()
    }
}
