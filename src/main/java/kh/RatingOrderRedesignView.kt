/*
 * Declares the rating screen's commands. The order, its rows and its criteria are state kept for a
 * view that attaches later, while the submission and errors run only once.
 */
package kh

import mh.RatingItem
import model.Order
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/** Rating an order: its dishes, the criteria of its score, and sending it. */
interface RatingOrderRedesignView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showOrder(order: Order)

    /** index: the one row that changed; null for the whole list. */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun updateRatingItems(items: List<RatingItem>, index: Int?)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun updateCriteria(criteria: List<Order.Criterion>, position: Int?)

    /**
     * Runs once, so a recreated screen does not react to the same submission twice.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onRatingSubmitted(orderId: Int)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(e: Throwable)
}
