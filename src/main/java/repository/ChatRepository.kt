/*
 * Keeps the latest chat in a BehaviorSubject and message pages in a PublishSubject, and delivers
 * both to observers on the main thread. Each action first gets the open chat's id, starting a chat
 * when none is open, then calls the server. refreshed then reloads the first message page and the
 * chat and publishes both, and the action returns the server's success flag. Tracked keeps the
 * subscription of the latest observer so callers can dispose of it.
 */
package repository

import com.google.gson.Gson
import entity.Chat
import entity.Message
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import javax.inject.Singleton
import message.ChatFinishRequest
import message.ChatMessageRequest
import message.ChatVoteRequest
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import response.BaseResponse
import ru.obterel.android.data.net.ApiMethods

/**
 * The support chat as the app last saw it. Whatever the user does in the chat is followed by a
 * fresh look at the chat and its newest messages, which go to the observers.
 */
@Singleton
class ChatRepository @Inject constructor(private val api: ApiMethods) {

    /**
     * Replays the last chat to a new observer, so a screen that subscribes late still gets it.
     */
    private val chat = BehaviorSubject.create<Chat>()
    /**
     * Delivers only the pages published after subscribing; nothing is replayed.
     */
    private val messages = PublishSubject.create<List<Message>>()
    /**
     * Both start disposed, so the getters return a usable value before any observe call.
     */
    private var messagesSubscription: Disposable = Disposables.disposed()
    private var chatSubscription: Disposable = Disposables.disposed()

    fun observeMessages(observer: Observer<List<Message>>) {
        // Each call overwrites the kept subscription, so the getter returns only the newest
        // observer's one.
        messages.observeOn(AndroidSchedulers.mainThread()).subscribe(Tracked(observer) { messagesSubscription = it })
    }

    fun observeChat(observer: Observer<Chat>) {
        chat.observeOn(AndroidSchedulers.mainThread()).subscribe(Tracked(observer) { chatSubscription = it })
    }

    fun messagesSubscription(): Disposable = messagesSubscription

    fun chatSubscription(): Disposable = chatSubscription

    /** The chat that is open now, or a cleared one; a failure gives a chat with the error. */
    fun loadChat(): Single<Chat> = api.getOpenedChat()
        .map { Chat.from(it) }
        .onErrorReturn { Chat.failed(it) }
        .doOnSuccess { chat.onNext(it) }

    /**
     * Example with no open chat: getOpenedChat, chatStart, chatSendMessage, getMessages, then
     * getOpenedChat again inside loadChat, in that order.
     */
    fun sendMessage(text: String): Single<Boolean> = openedChatId()
        .flatMap { api.chatSendMessage(ChatMessageRequest(it, text)) }
        .flatMap { refreshed(it) }

    /** Sends a picture to the chat as a file part, with the chat's id as JSON. */
    fun sendFile(data: ByteArray): Single<Boolean> = openedChatId()
        .flatMap {
            val info = Gson().toJson(mapOf("chatId" to it)).toRequestBody(JSON)
            val file = MultipartBody.Part.createFormData("file", "image.jpg", data.toRequestBody(IMAGE))
            api.chatSendFile(info, file)
        }
        .flatMap { refreshed(it) }

    fun vote(messageId: Int): Single<Boolean> = openedChatId()
        .flatMap { api.chatVote(ChatVoteRequest(it, messageId)) }
        .flatMap { refreshed(it) }

    fun finish(finish: Boolean): Single<Boolean> = openedChatId()
        .flatMap { api.chatFinish(ChatFinishRequest(it, finish)) }
        .flatMap { refreshed(it) }

    /** The id of the open chat; a new chat is started when none is open. */
    private fun openedChatId(): Single<Int> = api.getOpenedChat().flatMap { opened ->
        if (opened.chatId != null && opened.status == Chat.STATUS_OPENED) Single.just(opened.chatId)
        else api.chatStart().map { it.chatId!! }
    }

    /**
     * A getMessages failure fails the whole action, while loadChat turns its own errors into a
     * failed chat; the result is the first call's success flag.
     */
    private fun refreshed(response: BaseResponse): Single<Boolean> = api.getMessages(PAGE_SIZE, 0)
        .doOnSuccess { page -> messages.onNext(page.messages.map { Message.from(it) }) }
        .flatMap { loadChat() }
        .map { response.success }

    /** Passes everything to the observer and keeps its subscription. */
    private class Tracked<T>(private val observer: Observer<T>, private val keep: (Disposable) -> Unit) : Observer<T> by observer {
        /**
         * Stores the disposable before the observer sees it, so the getter already holds it at the
         * observer's first callback.
         */
        override fun onSubscribe(d: Disposable) {
            keep(d)
            observer.onSubscribe(d)
        }
    }

    private companion object {
        const val PAGE_SIZE = 20
        val JSON = "application/json".toMediaType()
        val IMAGE = "image/*".toMediaType()
    }
}
