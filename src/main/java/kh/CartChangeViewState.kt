/*
 * Queues CartChangeView calls as named commands: the change data is kept for replay, while sending
 * the result and errors run once.
 */
package kh

import base.BaseViewState
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class CartChangeViewState : BaseViewState<CartChangeView>(), CartChangeView {
    override fun showChange(amountClean: Float, banknotes: List<Int>?) =
        command("showChange", AddToEndSingleStrategy::class) { it.showChange(amountClean, banknotes) }

    /**
     * Runs once so that the result is not sent twice when a view reattaches.
     */
    override fun sendResultAndDismiss() =
        command("sendResultAndDismiss", OneExecutionStateStrategy::class) { it.sendResultAndDismiss() }

    override fun showError() = command("showError", OneExecutionStateStrategy::class) { it.showError() }
}
