/*
 * Implements FinishedOrderView by wrapping each call in a BaseViewState command named after the
 * method, using the strategy the interface declares.
 */
package kh

import base.BaseViewState
import model.ExcludedItem
import model.Order
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import uimodel.OrderProduct

class FinishedOrderViewState : BaseViewState<FinishedOrderView>(), FinishedOrderView {
    override fun setLoading(value: Boolean) = command("setLoading", AddToEndSingleStrategy::class) { it.setLoading(value) }

    /**
     * Kept with AddToEndSingleStrategy, so a recreated screen gets the latest order and products
     * again.
     */
    override fun showOrder(order: Order, products: List<OrderProduct>) =
        command("showOrder", AddToEndSingleStrategy::class) { it.showOrder(order, products) }

    override fun showCancelDialog(orderId: Int, finalPrice: Float, contacts: String, isOrderCanceled: Boolean) =
        command("showCancelDialog", OneExecutionStateStrategy::class) { it.showCancelDialog(orderId, finalPrice, contacts, isOrderCanceled) }

    override fun showRepeatSuccess() = command("showRepeatSuccess", OneExecutionStateStrategy::class) { it.showRepeatSuccess() }

    /**
     * A one-off: the stop list is shown to an attached view once and then dropped, never replayed.
     */
    override fun showStopList(stopList: List<ExcludedItem>) =
        command("showStopList", OneExecutionStateStrategy::class) { it.showStopList(stopList) }

    /**
     * Also a one-off, so the rating dialog does not reopen on restore.
     */
    override fun showRatingDialog(orderId: Int) = command("showRatingDialog", OneExecutionStateStrategy::class) { it.showRatingDialog(orderId) }

    override fun showError(e: Throwable) = command("showError", OneExecutionStateStrategy::class) { it.showError(e) }
}
