/*
 * Declares what a presenter tells the compensation picker: the list and the loading state are kept
 * for a recreated view, while closing and errors happen once.
 */
package kh

import model.Compensation
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/** The compensations the customer can apply to the cart, the applied ones (currents) checked. */
interface CompensationView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showCompensations(compensations: List<Compensation>, currents: List<Int>)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showLoading(visible: Boolean)

    /**
     * Once only, so a restored view is not closed again.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun close()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(e: Throwable)
}
