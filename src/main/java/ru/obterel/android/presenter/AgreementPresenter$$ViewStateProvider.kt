/*
 * Moxy provider that builds a new AgreementViewState whenever the presenter's view state is
 * requested.
 */
package ru.obterel.android.presenter

import kh.AgreementViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `AgreementPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return AgreementViewState()
    }
}
