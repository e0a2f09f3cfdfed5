/*
 * Supplies the order screen's view state by creating a new OrderMvpViewState on each request.
 */
package ru.obterel.android.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import view.OrderMvpViewState

class `OrderPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return OrderMvpViewState()
    }
}
