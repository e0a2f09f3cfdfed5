/*
 * Builds the DeliveryClosestSelfViewState that Moxy uses to queue and replay the closest pickup
 * presenter's view calls.
 */
package ru.obterel.android.feature.cart.confirmation.dialog.closestself

import delivery.DeliveryClosestSelfViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `DeliveryClosestSelfPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = DeliveryClosestSelfViewState()
}
