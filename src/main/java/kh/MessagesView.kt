/*
 * Declares what a presenter tells the support chat. The message list, the empty and retry states,
 * the chat, and the progress and page-loading flags are kept for a recreated view; marking unread
 * messages, clearing the input and errors run once.
 */
package kh

import entity.Chat
import entity.Message
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/** The support chat. */
interface MessagesView : MvpView {
    /** The messages, newest first; jumpToEnd scrolls to the newest. */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showMessages(messages: List<Message>, jumpToEnd: Boolean)

    /** The chat has no messages yet. */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showEmpty()

    /** The messages failed to load: the user may retry. */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showRetry()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showChat(chat: Chat)

    /** Unread messages now shown: their notifications go. */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showUnread(list: List<Message>)

    /**
     * Kept apart from showPageLoading, so the two flags are set independently.
     */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showProgress(show: Boolean)

    /** More messages are being loaded. */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showPageLoading(show: Boolean)

    /** The sent text is cleared from the input. */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun clear()

    /**
     * Runs once, so an error is not shown again on restore.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(e: Throwable)
}
