/*
 * Gives Moxy a new TipsViewState each time it asks for the view state of TipsPresenter.
 */
package ru.obterel.android.presenter

import kh.TipsViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `TipsPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = TipsViewState()
}
