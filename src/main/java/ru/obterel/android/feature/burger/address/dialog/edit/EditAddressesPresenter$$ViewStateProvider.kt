/*
 * Supplies the EditAddressesViewState beside it, so the editor presenter's calls are queued by
 * their strategies.
 */
package ru.obterel.android.feature.burger.address.dialog.edit

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/** Moxy finds this provider by the presenter's class name. */
class `EditAddressesPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = EditAddressesViewState()
}
