/*
 * Declares the cancel dialog's view: order total and phone, progress, the cancel result and error
 * messages.
 */
package kh

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/** The cancel dialog of the finished order screen. */
interface CancelOrderDialogView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showOrderInfo(orderTotal: Float, phone: String)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showProgress(show: Boolean)

    /**
     * The result and the errors run once, so a reattached dialog does not report them again.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onOrderCanceled()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showErrorMessage(messageRes: Int)
}
