/*
 * Declares the phone screen's commands. The channel list and the Login button, loading and banner
 * states are kept for a view that attaches later; deselecting a channel and opening the code
 * screen run only once.
 */
package login

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import vg.AuthType

/**
 * The phone screen of sign-in: the phone, the channel the code comes by, and Login.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface LoginView : MvpView {

    fun showLoginTypes(types: List<LoginOption>)

    fun setLoginEnabled(enabled: Boolean)

    fun setLoadingVisible(visible: Boolean)

    /** The channel list could not be loaded. */
    fun setBannerVisible(visible: Boolean)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun deselectType(unselectedType: LoginOption)

    /**
     * Runs once, so a recreated screen does not open the code screen again.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun openSmsScreen(phone: String, type: AuthType)
}
