/*
 * Declares what a presenter tells the finished-order screen: loading and the order with its
 * products are kept for a recreated view, while the cancel and rating dialogs, the repeat result,
 * the stop list and errors run once.
 */
package kh

import model.ExcludedItem
import model.Order
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import uimodel.OrderProduct

/** A finished order: its details, rating, repeating it into the cart. */
interface FinishedOrderView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setLoading(value: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showOrder(order: Order, products: List<OrderProduct>)

    /**
     * All four values go to the dialog together as given.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showCancelDialog(orderId: Int, finalPrice: Float, contacts: String, isOrderCanceled: Boolean)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showRepeatSuccess()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showStopList(stopList: List<ExcludedItem>)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showRatingDialog(orderId: Int)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(e: Throwable)
}
