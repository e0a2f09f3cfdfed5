/*
 * Wraps the presenter as a (Boolean, Int) callback for the criteria adapter; each call forwards
 * the flag and score to setCriterionSelected.
 */
package ru.obterel.android.view.fragment

import ru.obterel.android.presenter.RatingOrderRedesignPresenter

class OrderScoreFunction(private val presenter: RatingOrderRedesignPresenter) : (Boolean, Int) -> Unit {
    override fun invoke(selected: Boolean, score: Int) {
        onOrderScoreChanged(selected, score)
    }

    fun onOrderScoreChanged(selected: Boolean, score: Int) {
        presenter.setCriterionSelected(selected, score)
    }
}
