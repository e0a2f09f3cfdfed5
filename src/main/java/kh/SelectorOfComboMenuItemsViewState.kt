/*
 * Queues the combo picker's two commands under the strategies SelectorOfComboMenuItemsView
 * declares.
 */
package kh

import base.BaseViewState
import catalog.ComboModifier
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class SelectorOfComboMenuItemsViewState : BaseViewState<SelectorOfComboMenuItemsView>(), SelectorOfComboMenuItemsView {
    override fun showComboModifiers(comboModifiers: List<ComboModifier>, groupTitle: String) =
        command("showComboModifiers", AddToEndSingleStrategy::class) { it.showComboModifiers(comboModifiers, groupTitle) }

    /**
     * A selection made while no view is attached waits, runs once on the next view to attach, and
     * is then dropped.
     */
    override fun onComboModifierSelected(comboModifier: ComboModifier) =
        command("onComboModifierSelected", OneExecutionStateStrategy::class) { it.onComboModifierSelected(comboModifier) }
}
