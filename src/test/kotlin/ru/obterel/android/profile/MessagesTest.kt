/*
 * Drives the support chat over a chat seeded in the backend state: 24 user questions and one
 * operator answer, 25 messages in all. The tests follow paging, sending, voting on an answer,
 * attaching a picture through a faked gallery result and finishing the chat, checking the row
 * count and the backend's chat record after each step. chat re-reads the state on each access for
 * the current userId, so it is meaningful only after openChat has set that id.
 */
package ru.obterel.android.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.ByteArrayInputStream
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.obterel.android.AppScreens
import ru.obterel.android.R
import ru.obterel.android.view.fragment.MessagesFragment

@RunWith(RobolectricTestRunner::class)
class MessagesTest {

    private val t = ProfileTesting()
    private var userId = ""
    private lateinit var screen: MessagesFragment
    private val list get() = screen.view<RecyclerView>(R.id.recycler)
    private val count get() = list.adapter?.itemCount
    private val chat get() = t.state.chatOf(userId)

    /** An open chat of 25 messages, the operator's answer the newest. */
    private fun openChat() {
        userId = t.signIn()
        // The chat gets an id and an opened status before any message is added, so the screen
        // loads an open chat.
        chat.chatId = t.state.nextId()
        chat.status = "opened"
        repeat(24) { t.state.addMessage(userId, "Вопрос $it", isOperator = false) }
        t.state.answer(userId, "Заказ уже в пути")
        screen = t.open(AppScreens.messagesScreen())
    }

    /** Clicks the shown view of the newest row that has one (and shows the text, when given). */
    private fun clickInRow(id: Int, text: String? = null) {
        // Scrolling to position 0 brings the newest rows into layout before they are searched.
        list.scrollToPosition(0)
        t.idle()
        // first throws when no laid-out row shows the view (with the text, if given).
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<View>(id)?.isShown == true && (text == null || it.findViewById<TextView>(R.id.messageText).text == text) }
        t.click(row.findViewById(id))
    }

    @Test
    fun chatPagesSendsVotesAttachesAndFinishes() {
        // Seeded at 3 so reaching 0 shows that opening the chat cleared the unread count.
        t.component.appCache().unreadMessagesCount = 3
        openChat()
        // 20 messages and the question whether the chat may finish
        t.await { count == 21 && t.component.appCache().unreadMessagesCount == 0 }
        // Scrolling to the last loaded row fetches the older five: 25 messages plus the finish
        // question make 26.
        list.scrollToPosition(20)
        t.await { count == 26 }

        val input = screen.view<EditText>(R.id.editMessage)
        input.setText("Где мой заказ?")
        // The attach button is hidden while the input holds text.
        assertEquals(View.GONE, screen.view<View>(R.id.buttonAttach).visibility)
        t.click(screen.view(R.id.buttonSend))
        // The sent message adds one row, making 27.
        t.await { count == 27 }
        assertEquals("Где мой заказ?", chat.messages.last().text)
        t.await { input.text.toString() == "" }

        clickInRow(R.id.voteButton, "Заказ уже в пути")
        t.await { chat.messages.first { it.isOperator }.id in chat.votes }

        t.click(screen.view(R.id.buttonAttach))
        t.click(screen.view(R.id.buttonGallery))
        val pick = shadowOf(t.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val picture = Uri.parse("content://media/picture/1")
        // The picked URI is given 2048 bytes of content, the size the backend must store for the
        // file.
        shadowOf(t.activity.contentResolver).registerInputStream(picture, ByteArrayInputStream(ByteArray(2048)))
        shadowOf(t.activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picture))
        // sent, and the screen done waiting for the answer
        t.await { chat.messages.last().image != null && list.isShown }
        // read under the backend's lock: its route stores the file after the message
        assertEquals(2048, synchronized(t.state) { t.state.chatFiles[chat.messages.last().id] })

        clickInRow(R.id.finishYes)
        // Finishing changes the chat's status and keeps the row count at 27.
        t.await { chat.status == "finished" && count == 27 }
    }

    @Test
    fun aLoadErrorOffersRetry() {
        // Only the first message load fails.
        t.backend.failNext("user/getMessages", 500)
        openChat()
        val error = screen.view<View>(R.id.componentConnectionError)
        t.await { error.isShown }
        assertFalse(list.isShown)

        t.click(screen.view(R.id.buttonRetry))
        t.await { count == 21 && list.isShown }
        assertFalse(error.isShown)
    }
}
