/*
 * Moxy provider that builds a new CartChangeViewState whenever the presenter's view state is
 * requested.
 */
package ru.obterel.android.presenter

import kh.CartChangeViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `CartChangePresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return CartChangeViewState()
    }
}
