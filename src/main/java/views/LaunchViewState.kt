/*
 * Records launch screen calls as BaseViewState commands tagged by method name.
 */
package views

import base.BaseViewState
import moxy.viewstate.strategy.OneExecutionStateStrategy

/**
 * Every command here uses OneExecutionStateStrategy, so each call reaches a view once and is not
 * kept for replay.
 */
class LaunchViewState : BaseViewState<LaunchView>(), LaunchView {
    override fun showPrograms(hasReferralProgram: Boolean, hasBonusProgram: Boolean) =
        command("showPrograms", OneExecutionStateStrategy::class) { it.showPrograms(hasReferralProgram, hasBonusProgram) }

    override fun showLogin() = command("showLogin", OneExecutionStateStrategy::class) { it.showLogin() }

    override fun navigateToMain() = command("navigateToMain", OneExecutionStateStrategy::class) { it.navigateToMain() }

    override fun showCart() = command("showCart", OneExecutionStateStrategy::class) { it.showCart() }
}
