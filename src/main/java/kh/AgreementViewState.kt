/*
 * Queues the info page's view calls as commands, so a view attaching later receives the page,
 * error and loading state.
 */
package kh

import base.BaseViewState
import model.InfoPage
import moxy.viewstate.strategy.AddToEndSingleStrategy

/**
 * All three use AddToEndSingleStrategy, matching AgreementView.
 */
class AgreementViewState : BaseViewState<AgreementView>(), AgreementView {
    override fun showPage(page: InfoPage) = command("showPage", AddToEndSingleStrategy::class) { it.showPage(page) }
    override fun showLoadError(show: Boolean) = command("showLoadError", AddToEndSingleStrategy::class) { it.showLoadError(show) }
    override fun showLoading(show: Boolean) = command("showLoading", AddToEndSingleStrategy::class) { it.showLoading(show) }
}
