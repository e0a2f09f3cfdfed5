/*
 * Declares the bonus program view: the program to show or an error message, both kept for replay.
 */
package kh

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType
import og.BonusProgramInfo

/** The bonus program screen: its items and rules. */
@StateStrategyType(AddToEndSingleStrategy::class)
interface BonusProgramView : MvpView {
    fun showProgram(program: BonusProgramInfo)
    fun showError(message: String?)
}
