/*
 * Contract of the cancel dialog: the final message with its price and phone, and the loading flag,
 * are kept for a reattached view, while closing and error messages run once.
 */
package views

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/** The cancel dialog of the order screen: the reason form, or the message for a cancelled order. */
interface CancelOrderView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showFinalMessage(finalPrice: Float, phoneNumber: String)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setLoading(value: Boolean)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun finish()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showErrorMessage(messageRes: Int)
}
