/*
 * Implements CompensationView by wrapping each call in a BaseViewState command whose name and
 * strategy match the interface's method and annotation.
 */
package kh

import base.BaseViewState
import model.Compensation
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class CompensationViewState : BaseViewState<CompensationView>(), CompensationView {
    /**
     * The lambda captures both lists themselves, not copies; replay hands the view the same list
     * objects.
     */
    override fun showCompensations(compensations: List<Compensation>, currents: List<Int>) =
        command("showCompensations", AddToEndSingleStrategy::class) { it.showCompensations(compensations, currents) }

    override fun showLoading(visible: Boolean) =
        command("showLoading", AddToEndSingleStrategy::class) { it.showLoading(visible) }

    override fun close() =
        command("close", OneExecutionStateStrategy::class) { it.close() }

    override fun showError(e: Throwable) =
        command("showError", OneExecutionStateStrategy::class) { it.showError(e) }
}
