/*
 * Records calls to the cancel dialog as BaseViewState commands, tagged by method name, with the
 * strategies the interface annotates.
 */
package views

import base.BaseViewState
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class CancelOrderViewState : BaseViewState<CancelOrderView>(), CancelOrderView {
    /**
     * The price and phone are captured as given, so a replayed final message shows the same
     * values.
     */
    override fun showFinalMessage(finalPrice: Float, phoneNumber: String) =
        command("showFinalMessage", AddToEndSingleStrategy::class) { it.showFinalMessage(finalPrice, phoneNumber) }

    override fun setLoading(value: Boolean) = command("setLoading", AddToEndSingleStrategy::class) { it.setLoading(value) }

    override fun finish() = command("finish", OneExecutionStateStrategy::class) { it.finish() }

    override fun showErrorMessage(messageRes: Int) =
        command("showErrorMessage", OneExecutionStateStrategy::class) { it.showErrorMessage(messageRes) }
}
