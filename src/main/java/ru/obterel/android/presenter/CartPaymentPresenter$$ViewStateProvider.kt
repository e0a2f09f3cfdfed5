/*
 * Supplies Moxy with a new CartPaymentViewState every time a view state is requested for
 * CartPaymentPresenter.
 */
package ru.obterel.android.presenter

import kh.CartPaymentViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `CartPaymentPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return CartPaymentViewState()
    }
}
