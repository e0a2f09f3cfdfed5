/*
 * Supplies Moxy with a new CartDeliveryViewState, which records the cart delivery presenter's view
 * commands and replays them to an attached view.
 */
package ru.obterel.android.feature.cart.delivery

import contract.CartDeliveryViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name followed by "$$ViewStateProvider"
class `CartDeliveryPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = CartDeliveryViewState()
}
