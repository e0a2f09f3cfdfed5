/*
 * Supplies Moxy with a new CartItemViewState each time it asks for this presenter's view state.
 */
package ru.obterel.android.presenter

import kh.CartItemViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `CartItemPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = CartItemViewState()
}
