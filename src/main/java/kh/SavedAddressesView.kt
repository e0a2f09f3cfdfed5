/*
 * Declares the saved addresses screen's commands. The loading state and the list are kept for a
 * view that attaches later, while restoring a row and showing an error run only once.
 */
package kh

import model.Address
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/** The user's saved addresses. */
interface SavedAddressesView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setLoading(isLoading: Boolean)

    /** The list, with the row at highlightedPosition marked (null: none). */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showAddresses(addresses: List<Address>, highlightedPosition: Int?)

    /** Puts the row at position back after a delete that did not happen. */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun restoreAddress(position: Int)

    /**
     * Runs once, so a recreated screen does not show an old error again.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(e: Throwable)
}
