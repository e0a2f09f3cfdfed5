/*
 * Moxy view-state provider for OrdersHistoryPresenter: each getViewState call returns a new
 * OrdersHistoryViewState instance.
 */
package ru.obterel.android.presenter

import view.OrdersHistoryViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `OrdersHistoryPresenter$$ViewStateProvider`: ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return OrdersHistoryViewState()
    }
}
