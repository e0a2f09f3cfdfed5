/*
 * Queues the saved cards screen's commands, each tagged with its method's name and given the
 * strategy SavedCardsView declares.
 */
package kh

import base.BaseViewState
import model.UserInfo
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class SavedCardsViewState : BaseViewState<SavedCardsView>(), SavedCardsView {
    override fun showCards(cards: List<UserInfo.Card>) = command("showCards", AddToEndSingleStrategy::class) { it.showCards(cards) }

    override fun setLoading(isVisible: Boolean) = command("setLoading", AddToEndSingleStrategy::class) { it.setLoading(isVisible) }

    /**
     * Under AddToEndSingleStrategy only the latest visibility is kept, so a replay shows the
     * button as the last call left it.
     */
    override fun setDeleteButtonVisible(enable: Boolean) =
        command("setDeleteButtonVisible", AddToEndSingleStrategy::class) { it.setDeleteButtonVisible(enable) }

    override fun handleError(e: Throwable) = command("handleError", OneExecutionStateStrategy::class) { it.handleError(e) }

    /**
     * A close queued while no view is attached runs on the next view that attaches, then is
     * dropped.
     */
    override fun closeScreen() = command("closeScreen", OneExecutionStateStrategy::class) { it.closeScreen() }
}
