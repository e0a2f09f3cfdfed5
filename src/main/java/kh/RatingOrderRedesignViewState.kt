/*
 * Queues the rating screen's commands under the strategies RatingOrderRedesignView declares, each
 * lambda calling the same method on the view it runs against.
 */
package kh

import base.BaseViewState
import mh.RatingItem
import model.Order
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class RatingOrderRedesignViewState : BaseViewState<RatingOrderRedesignView>(), RatingOrderRedesignView {
    override fun showOrder(order: Order) = command("showOrder", AddToEndSingleStrategy::class) { it.showOrder(order) }

    /**
     * toList runs each time the command runs, so every view gets a list of its own rather than the
     * caller's object; index still refers to a row of items.
     */
    override fun updateRatingItems(items: List<RatingItem>, index: Int?) =
        command("updateRatingItems", AddToEndSingleStrategy::class) { it.updateRatingItems(items.toList(), index) }

    override fun updateCriteria(criteria: List<Order.Criterion>, position: Int?) =
        command("updateCriteria", AddToEndSingleStrategy::class) { it.updateCriteria(criteria.toList(), position) }

    override fun onRatingSubmitted(orderId: Int) = command("onRatingSubmitted", OneExecutionStateStrategy::class) { it.onRatingSubmitted(orderId) }

    override fun showError(e: Throwable) = command("showError", OneExecutionStateStrategy::class) { it.showError(e) }
}
