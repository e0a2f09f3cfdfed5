/*
 * Wraps each OrdersHistoryView call in a Moxy command with the strategy the interface declares, so
 * views attaching later get the list rebuilt.
 */
package view

import base.BaseViewState
import model.Order
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class OrdersHistoryViewState : BaseViewState<OrdersHistoryView>(), OrdersHistoryView {
    /**
     * The tag drops an earlier showOrders, so one list is replayed.
     */
    override fun showOrders(orders: List<Order>) = command("showOrders", AddToEndSingleStrategy::class) { it.showOrders(orders) }

    /**
     * Each state method has its own tag, so a call replaces only its own earlier value.
     */
    override fun setScrollListenerEnabled(isEnabled: Boolean) =
        command("setScrollListenerEnabled", AddToEndSingleStrategy::class) { it.setScrollListenerEnabled(isEnabled) }

    override fun setLoaderVisible(isVisible: Boolean) =
        command("setLoaderVisible", AddToEndSingleStrategy::class) { it.setLoaderVisible(isVisible) }

    override fun setEmptyStateVisible(isVisible: Boolean) =
        command("setEmptyStateVisible", AddToEndSingleStrategy::class) { it.setEmptyStateVisible(isVisible) }

    override fun showPageLoading(isVisible: Boolean) =
        command("showPageLoading", AddToEndSingleStrategy::class) { it.showPageLoading(isVisible) }

    /**
     * Runs once and is then dropped, so an error is not shown twice.
     */
    override fun showError(e: Throwable) = command("showError", OneExecutionStateStrategy::class) { it.showError(e) }
}
