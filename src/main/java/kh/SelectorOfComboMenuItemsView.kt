/*
 * Declares the combo item picker's commands. The list and its group title are kept for a view that
 * attaches later; the chosen item is delivered only once.
 */
package kh

import catalog.ComboModifier
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/** The list of a combo group's items, one to choose. */
interface SelectorOfComboMenuItemsView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showComboModifiers(comboModifiers: List<ComboModifier>, groupTitle: String)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onComboModifierSelected(comboModifier: ComboModifier)
}
