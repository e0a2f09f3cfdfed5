/*
 * Adapts the presenter to a function type so the dish adapter can take it as a callback; each
 * click event goes unchanged to onRatingEvent.
 */
package ru.obterel.android.view.fragment

import ru.obterel.android.view.adapter.DishScoreClickEvent
import ru.obterel.android.presenter.RatingOrderRedesignPresenter

class DishScoreFunction(private val presenter: RatingOrderRedesignPresenter) : (DishScoreClickEvent) -> Unit {
    override fun invoke(event: DishScoreClickEvent) {
        onEvent(event)
    }

    fun onEvent(event: DishScoreClickEvent) {
        presenter.onRatingEvent(event)
    }
}
