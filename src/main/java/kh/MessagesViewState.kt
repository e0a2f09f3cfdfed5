/*
 * Implements MessagesView by wrapping each call in a BaseViewState command named after the method,
 * with the strategy the interface declares.
 */
package kh

import base.BaseViewState
import entity.Chat
import entity.Message
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class MessagesViewState : BaseViewState<MessagesView>(), MessagesView {
    override fun showMessages(messages: List<Message>, jumpToEnd: Boolean) {
        // Copies the list with toList before capturing it, so the kept command replays the
        // messages as they were when sent, even if the caller later changes its list.
        val shown = messages.toList()
        command("showMessages", AddToEndSingleStrategy::class) { it.showMessages(shown, jumpToEnd) }
    }

    override fun showEmpty() = command("showEmpty", AddToEndSingleStrategy::class) { it.showEmpty() }

    override fun showRetry() = command("showRetry", AddToEndSingleStrategy::class) { it.showRetry() }

    override fun showChat(chat: Chat) = command("showChat", AddToEndSingleStrategy::class) { it.showChat(chat) }

    /**
     * showUnread captures the given list itself; it runs once and is then dropped.
     */
    override fun showUnread(list: List<Message>) = command("showUnread", OneExecutionStateStrategy::class) { it.showUnread(list) }

    override fun showProgress(show: Boolean) = command("showProgress", AddToEndSingleStrategy::class) { it.showProgress(show) }

    override fun showPageLoading(show: Boolean) = command("showPageLoading", AddToEndSingleStrategy::class) { it.showPageLoading(show) }

    override fun clear() = command("clear", OneExecutionStateStrategy::class) { it.clear() }

    override fun showError(e: Throwable) = command("showError", OneExecutionStateStrategy::class) { it.showError(e) }
}
