/*
 * Moxy view for the bonus program info; under AddToEndSingleStrategy only the latest call of each
 * method is kept and replayed to a reattached view.
 */
package bonusinfo

import model.BonusProgram
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

/** The bonus program's info: its items and rules. */
@StateStrategyType(AddToEndSingleStrategy::class)
interface BonusProgramInfoView : MvpView {
    fun showProgram(program: BonusProgram)
    fun showSecondRule(paymentPercent: Int)
}
