/*
 * Holds a list of combo modifiers and a group title, shows them on first attach and keeps at most
 * one modifier selected as the user taps. setComboData has to run before the first attach, or an
 * empty list with an empty title is shown.
 */
package ru.obterel.android.presenter

import kh.SelectorOfComboMenuItemsView
import moxy.InjectViewState
import catalog.ComboModifier
import javax.inject.Inject

@InjectViewState
class SelectorOfComboMenuItemsPresenter @Inject constructor() : BasePresenter<SelectorOfComboMenuItemsView>() {

    private var comboModels: List<ComboModifier> = emptyList()
    private var groupTitle: String = ""

    fun setComboData(comboModels: List<ComboModifier>, groupTitle: String) {
        this.comboModels = comboModels
        this.groupTitle = groupTitle
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showComboModifiers(comboModels, groupTitle)
    }

    /**
     * Flips the tapped modifier in place and shows every other entry as an unselected copy. The
     * stored list is never reassigned, so each call starts from the list given to setComboData.
     */
    private fun toggleSelection(modifier: ComboModifier) {
        val selected = !modifier.selected
        modifier.selected = selected

        val comboModels = this.comboModels.map { comboModifier ->
            if (comboModifier.id == modifier.id) {
                modifier
            } else {
                comboModifier.copy(selected = false)
            }
        }
        viewState.showComboModifiers(comboModels, groupTitle)
    }

    fun selectComboModifier(
        comboModifier: ComboModifier
    ) {
        toggleSelection(comboModifier)
        // The view hears of a choice only when the tap turned it on; a tap that clears it just
        // redraws the list.
        if (comboModifier.selected) {
            viewState.onComboModifierSelected(comboModifier)
        }
    }
}
