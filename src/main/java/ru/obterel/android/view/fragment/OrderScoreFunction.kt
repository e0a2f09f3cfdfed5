package ru.obterel.android.view.fragment

import ru.obterel.android.presenter.RatingOrderRedesignPresenter

/**
 * Passes each (selected, score) pair to the presenter in the same order, without filtering.
 */
class OrderScoreFunction(private val presenter: RatingOrderRedesignPresenter) : (Boolean, Int) -> Unit {
    override fun invoke(p1: Boolean, p2: Int) {
        onOrderScoreChanged(p1, p2)
    }

    fun onOrderScoreChanged(selected: Boolean, score: Int) {
        presenter.setCriterionSelected(selected, score)
    }
}
