/*
 * Queues the saved addresses screen's commands under the strategies SavedAddressesView declares.
 */
package kh

import base.BaseViewState
import model.Address
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class SavedAddressesViewState : BaseViewState<SavedAddressesView>(), SavedAddressesView {
    override fun setLoading(isLoading: Boolean) = command("setLoading", AddToEndSingleStrategy::class) { it.setLoading(isLoading) }

    override fun showAddresses(addresses: List<Address>, highlightedPosition: Int?) {
        // The copy is taken when showAddresses is called, so a later change to the caller's list
        // does not reach a view that gets this command replayed.
        val shown = addresses.toList()
        command("showAddresses", AddToEndSingleStrategy::class) { it.showAddresses(shown, highlightedPosition) }
    }

    /**
     * position is only captured; nothing here checks it against the list last shown.
     */
    override fun restoreAddress(position: Int) = command("restoreAddress", OneExecutionStateStrategy::class) { it.restoreAddress(position) }

    override fun showError(e: Throwable) = command("showError", OneExecutionStateStrategy::class) { it.showError(e) }
}
