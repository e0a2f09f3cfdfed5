/*
 * Calls that drive the paged order list; state methods replay their latest value, while showError
 * runs once.
 */
package view

import model.Order
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/** The customer's orders, page by page. */
@StateStrategyType(AddToEndSingleStrategy::class)
interface OrdersHistoryView : MvpView {
    /**
     * Only the last call survives a re-attach.
     */
    fun showOrders(orders: List<Order>)

    /** On while more pages remain: scrolling to the end loads the next one. */
    fun setScrollListenerEnabled(isEnabled: Boolean)

    /** The error view with its retry button. */
    fun setLoaderVisible(isVisible: Boolean)

    fun setEmptyStateVisible(isVisible: Boolean)

    fun showPageLoading(isVisible: Boolean)

    /**
     * Not replayed, so a returning view does not repeat an old error.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(e: Throwable)
}
