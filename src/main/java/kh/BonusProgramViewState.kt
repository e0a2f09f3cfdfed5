/*
 * Queues the bonus program's view calls as named AddToEndSingle commands, so a view attaching
 * later gets the program or the error.
 */
package kh

import base.BaseViewState
import moxy.viewstate.strategy.AddToEndSingleStrategy
import og.BonusProgramInfo

class BonusProgramViewState : BaseViewState<BonusProgramView>(), BonusProgramView {
    override fun showProgram(program: BonusProgramInfo) =
        command("showProgram", AddToEndSingleStrategy::class) { it.showProgram(program) }

    override fun showError(message: String?) =
        command("showError", AddToEndSingleStrategy::class) { it.showError(message) }
}
