/*
 * Moxy view state for the saved addresses screen. Each call is recorded with a strategy that
 * decides whether a reattached view receives it again.
 */
package ru.obterel.android.feature.burger.address

import addresslist.SavedAddressesView
import base.BaseViewState
import model.Address
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class SavedAddressesViewState : BaseViewState<SavedAddressesView>(), SavedAddressesView {
    /**
     * Loading and the list use AddToEndSingle, so only their latest values are replayed.
     */
    override fun showLoading(isVisible: Boolean) = command("showLoading", AddToEndSingleStrategy::class) { it.showLoading(isVisible) }

    override fun showAddresses(addresses: List<Address>, updatePosition: Int?) =
        command("showAddresses", AddToEndSingleStrategy::class) { it.showAddresses(addresses, updatePosition) }

    /**
     * One-execution commands such as item changes and errors reach a view once and are then
     * dropped.
     */
    override fun onItemChanged(position: Int) = command("onItemChanged", OneExecutionStateStrategy::class) { it.onItemChanged(position) }

    override fun showError(e: Throwable) = command("showError", OneExecutionStateStrategy::class) { it.showError(e) }
}
