/*
 * Records each call as a command tagged with the method's name, under AddToEndSingleStrategy to
 * match the interface, so BaseViewState can apply it to attached views.
 */
package bonusinfo

import base.BaseViewState
import model.BonusProgram
import moxy.viewstate.strategy.AddToEndSingleStrategy

class BonusProgramInfoViewState : BaseViewState<BonusProgramInfoView>(), BonusProgramInfoView {
    override fun showProgram(program: BonusProgram) =
        command("showProgram", AddToEndSingleStrategy::class) { it.showProgram(program) }

    override fun showSecondRule(paymentPercent: Int) =
        command("showSecondRule", AddToEndSingleStrategy::class) { it.showSecondRule(paymentPercent) }
}
