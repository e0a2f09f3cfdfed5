/*
 * The view side of the saved addresses screen under Moxy. The list and the loading state are
 * replayed to a view that reattaches, while single-row redraws and errors run only once.
 */
package addresslist

import model.Address
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/** The user's saved addresses. */
interface SavedAddressesView : MvpView {
    /**
     * AddToEndSingle keeps only the latest call of this command for replay.
     */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showLoading(isVisible: Boolean)

    /** The list; the row at updatePosition (null: none) is redrawn. */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showAddresses(addresses: List<Address>, updatePosition: Int?)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onItemChanged(position: Int)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(e: Throwable)
}
