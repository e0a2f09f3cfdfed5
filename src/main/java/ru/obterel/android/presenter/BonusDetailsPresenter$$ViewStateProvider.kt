/*
 * Moxy provider that builds a new BonusDetailsViewState whenever the presenter's view state is
 * requested.
 */
package ru.obterel.android.presenter

import kh.BonusDetailsViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `BonusDetailsPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return BonusDetailsViewState()
    }
}
