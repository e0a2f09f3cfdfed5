/*
 * Records calls to the login view shown from the cart as BaseViewState commands. The login
 * options, enabled state, loading and banner keep their latest values, while deselecting an option
 * and opening the SMS screen are one-shot.
 */
package views

import base.BaseViewState
import login.LoginOption
import login.LoginView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import vg.AuthType

class LoginFromCartViewState : BaseViewState<LoginView>(), LoginView {
    override fun showLoginTypes(types: List<LoginOption>) =
        command("showLoginTypes", AddToEndSingleStrategy::class) { it.showLoginTypes(types) }

    override fun setLoginEnabled(enabled: Boolean) =
        command("setLoginEnabled", AddToEndSingleStrategy::class) { it.setLoginEnabled(enabled) }

    override fun setLoadingVisible(visible: Boolean) =
        command("setLoadingVisible", AddToEndSingleStrategy::class) { it.setLoadingVisible(visible) }

    override fun setBannerVisible(visible: Boolean) =
        command("setBannerVisible", AddToEndSingleStrategy::class) { it.setBannerVisible(visible) }

    override fun deselectType(unselectedType: LoginOption) =
        command("deselectType", OneExecutionStateStrategy::class) { it.deselectType(unselectedType) }

    /**
     * The phone and auth type are captured as given; the command is sent once, so a recreated view
     * does not open the SMS screen again.
     */
    override fun openSmsScreen(phone: String, type: AuthType) =
        command("openSmsScreen", OneExecutionStateStrategy::class) { it.openSmsScreen(phone, type) }
}
