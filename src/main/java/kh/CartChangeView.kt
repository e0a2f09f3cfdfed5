/*
 * Declares the change dialog's view: the amount and the banknotes to offer, sending the result and
 * dismissing, or an error.
 */
package kh

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

interface CartChangeView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showChange(amountClean: Float, banknotes: List<Int>?)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun sendResultAndDismiss()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError()
}
