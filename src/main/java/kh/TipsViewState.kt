/*
 * Queues the tips screen's commands under the strategies TipsView declares, each lambda calling
 * the same method on the view it runs against.
 */
package kh

import base.BaseViewState
import model.TipItem
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class TipsViewState : BaseViewState<TipsView>(), TipsView {
    override fun showProgress(show: Boolean) = command("showProgress", AddToEndSingleStrategy::class) { it.showProgress(show) }

    override fun showPaymentTypes(types: List<TipItem>, selected: TipItem?) =
        command("showPaymentTypes", AddToEndSingleStrategy::class) { it.showPaymentTypes(types, selected) }

    override fun openUrl(url: String) = command("openUrl", OneExecutionStateStrategy::class) { it.openUrl(url) }

    /**
     * The request string is captured as given and handed over once, so a recreated screen does not
     * open the payment sheet a second time.
     */
    override fun loadPaymentData(request: String) = command("loadPaymentData", OneExecutionStateStrategy::class) { it.loadPaymentData(request) }

    override fun onCardSelected(cardId: Int) = command("onCardSelected", OneExecutionStateStrategy::class) { it.onCardSelected(cardId) }

    override fun showError(e: Throwable) = command("showError", OneExecutionStateStrategy::class) { it.showError(e) }
}
