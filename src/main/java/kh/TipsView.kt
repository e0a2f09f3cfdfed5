/*
 * Declares the tips screen's commands. The progress state, the payment types and the selected type
 * are kept for a view that attaches later. Payment pages, the Google Pay sheet, the paid result
 * and errors run only once.
 */
package kh

import model.TipItem
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/** Tips for an order: the amount and the way to pay them. */
interface TipsView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showProgress(show: Boolean)

    /**
     * The types and the selection travel in one call, so a replay never shows one without the
     * other.
     */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showPaymentTypes(types: List<TipItem>, selected: TipItem?)

    /** A payment page the tips need (3-D Secure). */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun openUrl(url: String)

    /** The Google Pay sheet, for the request. */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun loadPaymentData(request: String)

    /** The tips are paid: on to the receipt of the order (cardId). */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onCardSelected(cardId: Int)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(e: Throwable)
}
