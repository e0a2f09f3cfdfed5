/*
 * Moxy provider that builds a new BonusProgramViewState whenever the presenter's view state is
 * requested.
 */
package ru.obterel.android.presenter

import kh.BonusProgramViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `BonusProgramPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return BonusProgramViewState()
    }
}
