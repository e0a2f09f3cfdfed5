/*
 * Queues the SbpPaymentView commands under the strategies that interface declares, each lambda
 * calling the same method on the view it runs against.
 */
package kh

import base.BaseViewState
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import xf.SbpMembersResponse.Member as SbpMember

class SbpPaymentViewState : BaseViewState<SbpPaymentView>(), SbpPaymentView {
    override fun showBanks(members: List<SbpMember>) =
        command("showBanks", AddToEndSingleStrategy::class) { it.showBanks(members) }

    override fun setLoading(isLoading: Boolean) =
        command("setLoading", AddToEndSingleStrategy::class) { it.setLoading(isLoading) }

    /**
     * All four strings are captured in one command, so a view attaching after the call still gets
     * them together in a single call, once.
     */
    override fun openPaymentApp(url: String, qrUrl: String, bankInvoiceId: String, intentUrl: String) =
        command("openPaymentApp", OneExecutionStateStrategy::class) { it.openPaymentApp(url, qrUrl, bankInvoiceId, intentUrl) }

    override fun showError(e: Throwable) = command("showError", OneExecutionStateStrategy::class) { it.showError(e) }
}
