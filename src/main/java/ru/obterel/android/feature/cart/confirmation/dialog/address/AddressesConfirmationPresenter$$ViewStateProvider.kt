/*
 * Returns a new AddressesConfirmationViewState for the address confirmation presenter, so Moxy can
 * hold its view calls.
 */
package ru.obterel.android.feature.cart.confirmation.dialog.address

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import views.AddressesConfirmationViewState

class `AddressesConfirmationPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = AddressesConfirmationViewState()
}
