/*
 * Queues the tips receipt screen's commands, all under AddToEndSingleStrategy as TipsReceiptView
 * declares.
 */
package kh

import base.BaseViewState
import moxy.viewstate.strategy.AddToEndSingleStrategy

class TipsReceiptViewState : BaseViewState<TipsReceiptView>(), TipsReceiptView {
    override fun showProgress(show: Boolean) = command("showProgress", AddToEndSingleStrategy::class) { it.showProgress(show) }

    override fun showContent() = command("showContent", AddToEndSingleStrategy::class) { it.showContent() }

    /**
     * The url is captured as given, so a recreated screen loads the same receipt again.
     */
    override fun loadReceipt(url: String) = command("loadReceipt", AddToEndSingleStrategy::class) { it.loadReceipt(url) }

    override fun showTimeout() = command("showTimeout", AddToEndSingleStrategy::class) { it.showTimeout() }
}
