/*
 * Declares the saved cards screen's commands. The cards, the loading state and the delete button
 * state are kept for a view that attaches later; errors and closing run only once.
 */
package kh

import model.UserInfo
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/** The saved cards: the default one marked, the ones left after the cards marked for deletion. */
interface SavedCardsView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showCards(cards: List<UserInfo.Card>)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setLoading(isVisible: Boolean)

    /** Whether there is a change to save. */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setDeleteButtonVisible(enable: Boolean)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun handleError(e: Throwable)

    /**
     * Runs once, so a screen recreated after closing is not closed again.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun closeScreen()
}
