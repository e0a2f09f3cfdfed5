/*
 * Gives Moxy a new TipsReceiptViewState each time it asks for the view state of
 * TipsReceiptPresenter.
 */
package ru.obterel.android.presenter

import kh.TipsReceiptViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `TipsReceiptPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = TipsReceiptViewState()
}
