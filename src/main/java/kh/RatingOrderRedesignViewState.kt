package kh

import base.BaseViewState
import model.Order
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import ru.obterel.android.view.adapter.Dish

class RatingOrderRedesignViewState : BaseViewState<RatingOrderRedesignView>(), RatingOrderRedesignView {
    override fun showOrder(order: Order) = command("showOrder", AddToEndSingleStrategy::class) { it.showOrder(order) }

    override fun showDishScores(scores: List<Dish>, score: Int?) =
        command("showDishScores", AddToEndSingleStrategy::class) { it.showDishScores(scores, score) }

    override fun showDishes(orderItems: List<Order.Criterion>, score: Int?) =
        command("showDishes", AddToEndSingleStrategy::class) { it.showDishes(orderItems, score) }

    override fun onRatingSubmitted(score: Int) = command("onRatingSubmitted", OneExecutionStateStrategy::class) { it.onRatingSubmitted(score) }

    override fun showError(e: Throwable) = command("showError", OneExecutionStateStrategy::class) { it.showError(e) }
}
