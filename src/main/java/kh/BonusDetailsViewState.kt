/*
 * Queues BonusDetailsView calls as named commands with the same strategies, so a view attaching
 * later gets the card, program, rule and error state.
 */
package kh

import base.BaseViewState
import model.UserInfo
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import og.BonusProgramInfo

class BonusDetailsViewState : BaseViewState<BonusDetailsView>(), BonusDetailsView {
    override fun showBonusInfo(info: UserInfo.BonusProgram, program: BonusProgramInfo) =
        command("showBonusInfo", AddToEndSingleStrategy::class) { it.showBonusInfo(info, program) }

    override fun showProgram(program: BonusProgramInfo) =
        command("showProgram", AddToEndSingleStrategy::class) { it.showProgram(program) }

    override fun showSecondRule(bonusPoints: Int) =
        command("showSecondRule", AddToEndSingleStrategy::class) { it.showSecondRule(bonusPoints) }

    /**
     * showError is kept for replay like the other screen state, not run once.
     */
    override fun showError(message: String?) =
        command("showError", AddToEndSingleStrategy::class) { it.showError(message) }

    /**
     * Registration success runs once, carrying the name it was given.
     */
    override fun showRegistrationSuccess(name: String) =
        command("showRegistrationSuccess", OneExecutionStateStrategy::class) { it.showRegistrationSuccess(name) }
}
