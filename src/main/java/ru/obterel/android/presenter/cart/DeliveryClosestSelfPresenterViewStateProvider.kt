/*
 * Hands Moxy a new DeliveryClosestSelfViewState on every getViewState call, typed as an
 * MvpViewState of some MvpView.
 */
package ru.obterel.android.presenter.cart

import kh.DeliveryClosestSelfViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `DeliveryClosestSelfPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return DeliveryClosestSelfViewState()
    }
}
