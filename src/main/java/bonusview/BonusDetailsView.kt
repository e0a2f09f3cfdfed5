/*
 * Moxy view of the bonus card screen. Card info, rules, code and error are kept as state for
 * reattached views.
 */
package bonusview

import model.BonusProgram
import model.Settings.BonusSettings
import model.UserInfo
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/** The bonus card screen: the card, its level and rules, the program info on demand. */
@StateStrategyType(AddToEndSingleStrategy::class)
interface BonusDetailsView : MvpView {
    fun showBonusInfo(info: UserInfo.BonusProgram, program: BonusProgram)
    fun showSecondRule(paymentPercent: Int)
    fun showCode(url: String?, typeCode: BonusSettings.CodeType)
    fun showError(message: String?)

    /**
     * Messages and the program info popup are one-shot, so they are not shown again after the view
     * is recreated.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showMessage(name: String?)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showBonusProgramInfo(bonusProgram: BonusProgram, paymentPercent: Int)
}
