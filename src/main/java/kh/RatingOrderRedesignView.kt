package kh

import model.Order
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import ru.obterel.android.view.adapter.Dish

interface RatingOrderRedesignView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showOrder(order: Order)

    /** The dishes to rate; score: the row that changed, null when all did. */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showDishScores(scores: List<Dish>, score: Int?)

    /** The points to rate the order on; score: the row that changed, null when all did. */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showDishes(orderItems: List<Order.Criterion>, score: Int?)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onRatingSubmitted(score: Int)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(e: Throwable)
}
