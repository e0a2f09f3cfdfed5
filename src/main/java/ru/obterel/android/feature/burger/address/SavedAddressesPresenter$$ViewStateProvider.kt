/*
 * Hands Moxy a new SavedAddressesViewState, which queues the saved addresses presenter's view
 * calls.
 */
package ru.obterel.android.feature.burger.address

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/** Moxy finds this provider by the presenter's class name. */
class `SavedAddressesPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = SavedAddressesViewState()
}
