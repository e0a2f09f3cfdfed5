/*
 * Drives a chat message screen. It loads messages page by page through the page use case and
 * merges them with messages pushed by the repository stream into one newest-first list, which it
 * hands to the view state. Adding a message to that list also cancels any push notification the
 * cache holds for its id. The page, loading and lastPage fields gate paging, and a page request
 * must finish before onScrollEnd can load more. Sending text, sending files, voting and finishing
 * each show progress, run one use case and hide progress again, reporting failures through
 * showError.
 */
package ru.obterel.android.presenter

import android.app.NotificationManager
import android.content.Context
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import chatusecase.FinishUseCase
import chatusecase.GetChatUseCase
import chatusecase.GetMessagesPageUseCase
import chatusecase.SendFileUseCase
import chatusecase.SendMessageUseCase
import chatusecase.SetUnreadMessageCountUseCase
import chatusecase.VoteUseCase
import kh.MessagesView
import notificationusecase.ChangeVisibilityNotificationUseCase
import mg.VisibilityNotificationIndicator
import moxy.InjectViewState
import model.MessagesPage
import callback.Callback
import entity.Chat
import entity.Message
import logging.ErrorLogger
import ru.obterel.android.data.cache.AppCache
import repository.ChatRepository

/**
 * The injected context is used only to obtain the NotificationManager and is not kept.
 */
@InjectViewState
class MessagesPresenter @Inject constructor(
        context: Context,
        private val cache: AppCache,
        private val repository: ChatRepository,
        private val getMessagesPageUseCase: GetMessagesPageUseCase,
        private val sendFileUseCase: SendFileUseCase,
        private val sendMessageUseCase: SendMessageUseCase,
        private val voteUseCase: VoteUseCase,
        private val finishUseCase: FinishUseCase,
        private val getChatUseCase: GetChatUseCase,
        private val setUnreadMessageCountUseCase: SetUnreadMessageCountUseCase,
        private val changeVisibilityNotificationUseCase: ChangeVisibilityNotificationUseCase,
        private val visibilityNotificationIndicator: VisibilityNotificationIndicator) : BasePresenter<MessagesView>() {

    companion object {
        private val ONE_MINUTE_MS = TimeUnit.MINUTES.toMillis(1)
    }

    /**
     * Newest-first list filled from page results and the repository stream; this same list object
     * is passed to showMessages on each render.
     */
    private val messages = ArrayList<Message>()
    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Index of the next page to request; refreshMessages resets it to 0 and each successful page
     * load increments it.
     */
    private var page = 0
    /**
     * Starts true, so onScrollEnd does nothing until the first request from refreshMessages has
     * finished, whether it succeeded or failed.
     */
    private var loading = true
    /**
     * Set when a page returns fewer than 20 messages, which stops further paging.
     */
    private var lastPage = false

    /**
     * Shows the empty state only when page 0 came back empty; in that case nothing is merged and
     * no notifications are cancelled. Otherwise the items are merged and the whole list is shown.
     * Notifications are then cancelled and removed from the cache for every item, including items
     * that were already in the list.
     */
    private fun renderMessages(items: List<Message>, jumpToEnd: Boolean) {
        if (page == 0 && items.isEmpty()) {
            viewState.showEmpty()
            return
        }
        addMessages(items)
        viewState.showMessages(messages, jumpToEnd)
        items.forEach {
            val notificationId = cache.getNotificationId(it.id)
            if (notificationId != null) {
                notificationManager.cancel("ru.obterel.android.push.TAG", notificationId)
                cache.removeNotification(it.id)
            }
        }
    }

    /**
     * Returns false for a message whose id is already present, so a message that arrives both by
     * paging and by the stream appears only once.
     */
    private fun addMessage(message: Message): Boolean {
        val exist = messages.any { it.id == message.id }
        if (exist) return false

        // remove notification
        val notificationId = cache.getNotificationId(message.id)
        if (notificationId != null) {
            notificationManager.cancel("ru.obterel.android.push.TAG", notificationId)
            cache.removeNotification(message.id)
        }

        // keep newest messages first
        (0 until messages.size).forEach {
            // Inserts before the first message with a strictly older timestamp. With timestamps
            // [50, 30, 10], a message at 40 goes to index 1, giving [50, 40, 30, 10]. A message
            // whose timestamp equals an existing one lands after it.
            if (message.timestamp > messages[it].timestamp) {
                messages.add(it, message)
                return true
            }
        }
        // Reached when the list is empty or every message in it is as new or newer, so the message
        // goes to the end.
        messages.add(message)
        return true
    }

    /**
     * Returns true if at least one item was new; the stream observer uses this as the jump-to-end
     * flag.
     */
    private fun addMessages(items: List<Message>): Boolean {
        var jump = false
        items.forEach {
            if (addMessage(it)) {
                jump = true
            }
        }
        return jump
    }

    /**
     * Receives the indicator's result and passes on only the unread messages of its list; errors
     * are ignored.
     */
    private inner class UnreadFilterCallback(private val list: List<Message>) : Callback<Boolean>() {
        override fun onSuccess(result: Boolean) {
            filterUnread(result)
        }

        override fun onError(e: Throwable) {
            // do nothing
        }

        private fun filterUnread(exist: Boolean) {
            val filtered = list.filter { !it.isRead }
            if (exist && filtered.isNotEmpty()) {
                showUnreadMessages(filtered)
            }
        }
    }

    /**
     * Runs the visibility notification use case with false, and shows the unread messages only
     * after that call succeeds.
     */
    private fun showUnreadMessages(list: List<Message>) {
        changeVisibilityNotificationUseCase.execute(object : Callback<Unit>() {
            override fun onSuccess(result: Unit) {
                viewState.showUnread(list)
            }

            override fun onError(e: Throwable) {
            }
        }, false)
    }

    private fun checkExistingUnread(list: List<Message>) {
        visibilityNotificationIndicator.execute(UnreadFilterCallback(list), null)
    }

    /**
     * Skips while a request is in flight or after the last page. Both callbacks clear loading, so
     * after a failure the same page can be requested again by scrolling.
     */
    private fun loadNextPage() {
        if (loading || lastPage) return
        loading = true
        viewState.showPageLoading(true)
        getMessagesPageUseCase.execute(object : Callback<MessagesPage>() {
            override fun onSuccess(result: MessagesPage) {
                // A full page holds 20 messages, so 20 items means more may follow, while 7 items
                // marks the end.
                lastPage = result.messages.size < 20
                viewState.showPageLoading(false)
                viewState.showProgress(false)
                renderMessages(result.messages, false)
                checkExistingUnread(result.messages)
                // Incremented only on success, so a failed request asks for the same page next
                // time.
                page++
                loading = false
            }

            override fun onError(e: Throwable) {
                loading = false
                ErrorLogger.log(e)
                viewState.showProgress(false)
            }
        }, page)
    }

    fun resetUnreadCount() {
        setUnreadMessageCountUseCase.execute(EmptyCallback(), 0)
    }

    /**
     * Ignores errors and forwards successes to an overridable onResult, which does nothing by
     * default.
     */
    private open class EmptyCallback : Callback<Boolean>() {
        override fun onSuccess(result: Boolean) {
            onResult(result)
        }

        override fun onError(e: Throwable) {
        }

        open fun onResult(result: Boolean) {
        }
    }

    /**
     * Resets the stored unread count to 0 on every attach, not only the first.
     */
    override fun attachView(view: MessagesView?) {
        super.attachView(view)
        resetUnreadCount()
    }

    override fun onDestroy() {
        disposeSubscriptions()
        super.onDestroy()
    }

    /**
     * Runs once per presenter. It shows progress, requests page 0, and subscribes to the
     * repository's message and chat streams, adding both subscriptions to compositeDisposable.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showProgress(true)
        refreshMessages()
        repository.observeMessages(object : Observer<List<Message>> {
            override fun onSubscribe(d: Disposable) {
                compositeDisposable.add(d)
            }

            override fun onNext(newMessages: List<Message>) {
                // Stream messages go through the same deduplicating insert, and the view jumps to
                // the end only if something new was added.
                val jump = addMessages(newMessages)
                viewState.showMessages(messages, jump)
            }

            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
            }

        })
        repository.observeChat(object : Observer<Chat> {
            override fun onSubscribe(d: Disposable) {
                compositeDisposable.add(d)
            }

            override fun onNext(chat: Chat) {
                viewState.showChat(chat)
            }

            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
            }

        })
    }

    /**
     * Disposes only the repository's message subscription, leaving the chat stream running.
     */
    fun unsubscribeMessages() {
        repository.messagesSubscription().dispose()
    }

    fun disposeSubscriptions() {
        repository.chatSubscription().dispose()
    }

    fun reloadChat() {
        getChatUseCase.execute(object : Callback<Chat>() {
            override fun onSuccess(result: Chat) {
                viewState.showChat(result)
            }

            override fun onError(e: Throwable) {
            }
        }, null)
    }

    fun onScrollEnd() {
        loadNextPage()
    }

    /**
     * Resets paging to page 0 and requests it. Unlike loadNextPage, it does not check loading or
     * lastPage, and on failure it offers a retry.
     */
    fun refreshMessages() {
        page = 0
        viewState.showProgress(true)
        getMessagesPageUseCase.execute(object : Callback<MessagesPage>() {
            override fun onSuccess(result: MessagesPage) {
                lastPage = result.messages.size < 20
                // The page loader stays visible while more pages may follow.
                viewState.showPageLoading(!lastPage)
                viewState.showProgress(false)
                checkExistingUnread(result.messages)
                renderMessages(result.messages, true)
                page++
                loading = false
            }

            override fun onError(e: Throwable) {
                loading = false
                ErrorLogger.log(e)
                viewState.showProgress(false)
                viewState.showRetry()
            }
        }, page)
    }

    fun finishChat(finish: Boolean) {
        viewState.showProgress(true)
        finishUseCase.execute(object : Callback<Boolean>() {
            override fun onSuccess(result: Boolean) {
                viewState.showProgress(false)
            }

            override fun onError(e: Throwable) {
                viewState.showError(e)
                viewState.showProgress(false)
            }

        }, finish)
    }

    /**
     * Only the bytes are passed to the use case; the file name is only written to standard output.
     */
    fun sendFile(data: ByteArray, fileName: String?) {
        println(fileName)
        viewState.showProgress(true)
        sendFileUseCase.execute(object : Callback<Boolean>() {
            override fun onSuccess(result: Boolean) {
                viewState.showProgress(false)
            }

            override fun onError(e: Throwable) {
                viewState.showError(e)
                viewState.showProgress(false)
            }
        }, data)
    }

    fun sendMessage(message: String) {
        viewState.showProgress(true)
        sendMessageUseCase.execute(object : Callback<Boolean>() {
            override fun onSuccess(result: Boolean) {
                viewState.showProgress(false)
                // The view's input is cleared only after the send succeeded.
                viewState.clear()
            }

            override fun onError(e: Throwable) {
                viewState.showProgress(false)
                viewState.showError(e)
            }
        }, message)
    }

    fun voteMessage(id: Int) {
        viewState.showProgress(true)
        voteUseCase.execute(object : Callback<Boolean>() {
            override fun onSuccess(result: Boolean) {
                viewState.showProgress(false)
            }

            override fun onError(e: Throwable) {
                viewState.showProgress(false)
                viewState.showError(e)
            }
        }, id)
    }
}
