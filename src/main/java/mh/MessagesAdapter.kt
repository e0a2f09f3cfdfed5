/*
 * RecyclerView adapter for the support chat: an optional chat row, then the message rows. When the
 * chat row is shown it sits at position 0, and the message rows shift down by chatRows.
 * clearItems, showItems and setError switch that row and its error, and every change redraws the
 * whole list. Taps go to the Listener, except taps on text that MessageAction recognises, which go
 * out through actions().
 */
package mh

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import entity.Message
import gh.ImageLoader
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ru.obterel.android.R
import th.MessageAction

/**
 * The support chat's messages, newest first, after one row for the chat itself: the question
 * whether the user's question is solved while a chat is open, or the chat's error. The list is
 * shown bottom-up, so that row sits under the newest message.
 */
class MessagesAdapter(
    messages: List<Message>,
    private val listener: Listener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        fun onFinishChat(isFinishChat: Boolean)

        fun onUrlClick(url: String)

        fun onVote(messageId: Int)
    }

    /**
     * A copy, so setMessages can clear and refill it without touching the list passed in.
     */
    private val messages = ArrayList(messages)
    /**
     * A PublishSubject, so a tap reaches only the subscribers present at that moment.
     */
    private val actions = PublishSubject.create<Pair<MessageAction.Kind, String?>>()
    private var showChatRow = false
    private var error: String? = null

    /** Links and phone numbers the user tapped in messages. */
    fun actions(): Observable<Pair<MessageAction.Kind, String?>> = actions

    fun setMessages(messages: List<Message>) {
        this.messages.clear()
        this.messages.addAll(messages)
        notifyDataSetChanged()
    }

    /** No chat is going on: the chat row goes. */
    fun clearItems() = setChatRow(false, null)

    /**
     * The row shows the error text in place of the question, and ChatHolder hides the yes and no
     * buttons.
     */
    fun setError(error: String?) = setChatRow(true, error)

    /** A chat is open: the user may finish it. */
    fun showItems() = setChatRow(true, null)

    private fun setChatRow(show: Boolean, error: String?) {
        showChatRow = show
        this.error = error
        notifyDataSetChanged()
    }

    private val chatRows: Int get() = if (showChatRow) 1 else 0

    /**
     * Example: with the chat row shown and 3 messages there are 4 rows, and position 2 binds
     * messages[1].
     */
    override fun getItemCount(): Int = messages.size + chatRows

    /**
     * Only position 0, and only while the chat row is shown, gets TYPE_CHAT.
     */
    override fun getItemViewType(position: Int): Int = if (position < chatRows) TYPE_CHAT else TYPE_MESSAGE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_MESSAGE) {
            MessageHolder(inflater.inflate(R.layout.item_message, parent, false))
        } else {
            ChatHolder(inflater.inflate(R.layout.item_chat_finish, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is MessageHolder -> holder.bind(messages[position - chatRows])
            is ChatHolder -> holder.bind()
        }
    }

    private inner class MessageHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val text = view.findViewById<TextView>(R.id.messageText)
        private val image = view.findViewById<ImageView>(R.id.messageImage)
        private val date = view.findViewById<TextView>(R.id.messageDate)
        private val vote = view.findViewById<Button>(R.id.voteButton)

        fun bind(message: Message) {
            text.text = message.text
            // Operator messages align to the start of the row and the user's to the end.
            text.textAlignment = if (message.isOperator) View.TEXT_ALIGNMENT_VIEW_START else View.TEXT_ALIGNMENT_VIEW_END
            // When MessageAction.of gives null for the text, the tap does nothing.
            text.setOnClickListener { MessageAction.of(message.text)?.let { actions.onNext(it) } }
            image.visibility = if (message.image != null) View.VISIBLE else View.GONE
            ImageLoader.loadImage(image, message.image)
            // Image taps hand the image string to onUrlClick; a message without an image ignores
            // them.
            image.setOnClickListener { message.image?.let { listener.onUrlClick(it) } }
            // Date reads timestamp as milliseconds; a new SimpleDateFormat is made on each bind,
            // using the default locale.
            date.text = SimpleDateFormat("dd.MM HH:mm", Locale.getDefault()).format(Date(message.timestamp))
            vote.visibility = if (message.isVotable) View.VISIBLE else View.GONE
            vote.setOnClickListener { listener.onVote(message.id) }
        }
    }

    private inner class ChatHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val question = view.findViewById<TextView>(R.id.chatQuestion)
        private val yes = view.findViewById<Button>(R.id.finishYes)
        private val no = view.findViewById<Button>(R.id.finishNo)

        fun bind() {
            // A local copy of the field, so the null check and the text both use one value.
            val error = error
            question.text = error ?: question.context.getString(R.string.finish_chat_question)
            yes.visibility = if (error == null) View.VISIBLE else View.GONE
            no.visibility = yes.visibility
            yes.setOnClickListener { listener.onFinishChat(true) }
            no.setOnClickListener { listener.onFinishChat(false) }
        }
    }

    private companion object {
        const val TYPE_MESSAGE = 0
        const val TYPE_CHAT = 1
    }
}
