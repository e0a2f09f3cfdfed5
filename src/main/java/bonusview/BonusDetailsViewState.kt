/*
 * Records the bonus card screen's calls as commands tagged by method name. showError uses
 * AddToEndSingleStrategy here, so the last error stays and is replayed to a new view, unlike
 * showMessage, which is delivered once.
 */
package bonusview

import base.BaseViewState
import model.BonusProgram
import model.Settings.BonusSettings
import model.UserInfo
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class BonusDetailsViewState : BaseViewState<BonusDetailsView>(), BonusDetailsView {
    /**
     * Info and program travel together under one tag, so the latest pair replaces the earlier one.
     */
    override fun showBonusInfo(info: UserInfo.BonusProgram, program: BonusProgram) =
        command("showBonusInfo", AddToEndSingleStrategy::class) { it.showBonusInfo(info, program) }

    override fun showSecondRule(paymentPercent: Int) =
        command("showSecondRule", AddToEndSingleStrategy::class) { it.showSecondRule(paymentPercent) }

    override fun showCode(url: String?, typeCode: BonusSettings.CodeType) =
        command("showCode", AddToEndSingleStrategy::class) { it.showCode(url, typeCode) }

    override fun showError(message: String?) =
        command("showError", AddToEndSingleStrategy::class) { it.showError(message) }

    /**
     * One-shot, matching the interface; a view attached later does not get this message.
     */
    override fun showMessage(name: String?) =
        command("showMessage", OneExecutionStateStrategy::class) { it.showMessage(name) }

    /**
     * One-shot as well, so the program info popup opens once and not again on recreation.
     */
    override fun showBonusProgramInfo(bonusProgram: BonusProgram, paymentPercent: Int) =
        command("showBonusProgramInfo", OneExecutionStateStrategy::class) { it.showBonusProgramInfo(bonusProgram, paymentPercent) }
}
