/*
 * Queues CancelOrderDialogView calls as named commands with the strategies the interface declares.
 */
package kh

import base.BaseViewState
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class CancelOrderDialogViewState : BaseViewState<CancelOrderDialogView>(), CancelOrderDialogView {
    /**
     * Order info and progress are kept for replay to a view that attaches later.
     */
    override fun showOrderInfo(orderTotal: Float, phone: String) =
        command("showOrderInfo", AddToEndSingleStrategy::class) { it.showOrderInfo(orderTotal, phone) }

    override fun showProgress(show: Boolean) = command("showProgress", AddToEndSingleStrategy::class) { it.showProgress(show) }

    /**
     * The cancel result and the error messages run once.
     */
    override fun onOrderCanceled() = command("onOrderCanceled", OneExecutionStateStrategy::class) { it.onOrderCanceled() }

    override fun showErrorMessage(messageRes: Int) =
        command("showErrorMessage", OneExecutionStateStrategy::class) { it.showErrorMessage(messageRes) }
}
