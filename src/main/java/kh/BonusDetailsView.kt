/*
 * Declares the bonus card screen's view calls, all kept for replay except the one-off registration
 * message.
 */
package kh

import model.UserInfo
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import og.BonusProgramInfo

/** The bonus card screen: points, level, the program's levels and rules. */
@StateStrategyType(AddToEndSingleStrategy::class)
interface BonusDetailsView : MvpView {
    fun showBonusInfo(info: UserInfo.BonusProgram, program: BonusProgramInfo)
    fun showProgram(program: BonusProgramInfo)
    fun showSecondRule(bonusPoints: Int)
    fun showError(message: String?)

    /**
     * Runs once so that the success message is not shown again after the view reattaches.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showRegistrationSuccess(name: String)
}
