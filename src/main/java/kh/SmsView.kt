/*
 * Declares the sign-in code screen's commands. The interface-wide AddToEndSingleStrategy keeps the
 * latest progress, channel, timer and code error state for a view that attaches later. Loading,
 * opening a messenger, the result and errors are marked to run once.
 */
package kh

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import vg.AuthType

/**
 * The code screen of sign-in: the code comes by SMS or a call and is typed in, or the user
 * confirms in a messenger and the code comes back by itself.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface SmsView : MvpView {

    fun setProgressVisible(isVisible: Boolean)

    /** How the code comes, for the phone it goes to. */
    fun showAuthScreen(phone: String, authType: AuthType)

    /** Seconds until the code can be asked for again; 0 or less: now. */
    fun showRepeatTimer(seconds: Int, authType: AuthType)

    fun showCodeError(isError: Boolean)

    /** The code was sent for checking. */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showLoading()

    /** Opens a messenger: its app by appUrl, else its web page. */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun openUrl(appUrl: String?, webUrl: String?)

    /**
     * Runs once, so the sign-in result, with isSkipped and loginType, is not delivered twice when
     * the screen is recreated.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun sendResult(isSkipped: Boolean, loginType: AuthType)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(e: Throwable)
}
