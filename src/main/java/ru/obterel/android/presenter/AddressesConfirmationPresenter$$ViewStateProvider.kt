/*
 * Moxy provider that builds a new AddressesConfirmationViewState whenever the presenter's view
 * state is requested.
 */
package ru.obterel.android.presenter

import kh.AddressesConfirmationViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `AddressesConfirmationPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return AddressesConfirmationViewState()
    }
}
