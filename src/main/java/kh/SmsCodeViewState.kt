/*
 * Records SmsView calls as commands, each tagged with its method name and given the strategy
 * SmsView assigns, by the interface default or by its own annotation. The class is named
 * SmsCodeViewState but implements SmsView.
 */
package kh

import base.BaseViewState
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import vg.AuthType

class SmsCodeViewState : BaseViewState<SmsView>(), SmsView {
    override fun setProgressVisible(isVisible: Boolean) =
        command("setProgressVisible", AddToEndSingleStrategy::class) { it.setProgressVisible(isVisible) }

    override fun showAuthScreen(phone: String, authType: AuthType) =
        command("showAuthScreen", AddToEndSingleStrategy::class) { it.showAuthScreen(phone, authType) }

    /**
     * Only the latest call is kept, so a recreated screen gets the seconds sent in that call,
     * however much time has passed since.
     */
    override fun showRepeatTimer(seconds: Int, authType: AuthType) =
        command("showRepeatTimer", AddToEndSingleStrategy::class) { it.showRepeatTimer(seconds, authType) }

    override fun showCodeError(isError: Boolean) =
        command("showCodeError", AddToEndSingleStrategy::class) { it.showCodeError(isError) }

    override fun showLoading() = command("showLoading", OneExecutionStateStrategy::class) { it.showLoading() }

    override fun openUrl(appUrl: String?, webUrl: String?) =
        command("openUrl", OneExecutionStateStrategy::class) { it.openUrl(appUrl, webUrl) }

    /**
     * Runs once, on the first view to attach if none is attached when it is called.
     */
    override fun sendResult(isSkipped: Boolean, loginType: AuthType) =
        command("sendResult", OneExecutionStateStrategy::class) { it.sendResult(isSkipped, loginType) }

    override fun showError(e: Throwable) = command("showError", OneExecutionStateStrategy::class) { it.showError(e) }
}
