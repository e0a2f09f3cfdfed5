/*
 * Hands Moxy a new SelectDeliveryFlowViewState on each request; SelectDeliveryFlowPresenter's
 * viewState calls reach the fragment through it.
 */
package ru.obterel.android.feature.address

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `SelectDeliveryFlowPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = SelectDeliveryFlowViewState()
}
