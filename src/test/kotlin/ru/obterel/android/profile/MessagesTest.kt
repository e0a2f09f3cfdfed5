package ru.obterel.android.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.ByteArrayInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
    private var userId = 0
    private lateinit var screen: MessagesFragment
    private val list get() = screen.view<RecyclerView>(R.id.recycler)
    private val chat get() = t.backend.state.chatOf(userId)

    /** A chat of 25 messages, the operator's answer the newest. */
    private fun openChat() {
        userId = t.signIn()
        chat.chatId = t.backend.state.nextId()
        chat.status = "opened"
        repeat(24) { t.backend.state.addMessage(userId, "Вопрос $it", isOperator = false) }
        t.backend.state.answer(userId, "Заказ уже в пути")
        t.launch()
        screen = t.open(AppScreens.notifications(true))
    }

    /** The shown button of the newest row that has one (and shows the text, when given). */
    private fun rowButton(id: Int, text: String? = null): Button {
        list.scrollToPosition(0)
        t.idle()
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<View>(id)?.isShown == true && (text == null || it.findViewById<TextView>(R.id.messageText).text == text) }
            .findViewById(id)
    }

    @Test
    fun chatPagesSendsVotesAttachesAndFinishes() {
        t.component.appCache().unreadMessagesCount = 3
        openChat()
        t.await { list.adapter?.itemCount == 21 && t.component.appCache().unreadMessagesCount == 0 }

        list.scrollToPosition(20)
        t.await { list.adapter?.itemCount == 26 }

        val input = screen.view<EditText>(R.id.editMessage)
        input.setText("Где мой заказ?")
        assertEquals(View.VISIBLE, screen.view<View>(R.id.buttonSend).visibility)
        assertEquals(View.GONE, screen.view<View>(R.id.buttonAttach).visibility)
        t.click(screen.view(R.id.buttonSend))
        t.await { list.adapter?.itemCount == 27 }
        assertEquals("Где мой заказ?", chat.messages.last().text)
        assertEquals("", input.text.toString())

        val answer = chat.messages.first { it.isOperator }.id
        t.click(rowButton(R.id.voteButton, "Заказ уже в пути"))
        t.await { answer in chat.votes }

        t.click(screen.view(R.id.buttonAttach))
        t.click(screen.view(R.id.buttonGallery))
        val pick = shadowOf(t.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val picture = Uri.parse("content://media/picture/1")
        shadowOf(t.activity.contentResolver).registerInputStream(picture, ByteArrayInputStream(ByteArray(2048) { it.toByte() }))
        shadowOf(t.activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picture))
        t.await { chat.messages.last().image != null }
        assertEquals(2048, t.backend.state.chatFiles[chat.messages.last().id])

        t.click(rowButton(R.id.finishYes))
        t.await { chat.status == "finished" }
        t.await { list.adapter?.itemCount == 27 }
    }

    @Test
    fun aLoadErrorOffersRetry() {
        t.backend.failNext("user/getMessages", 500)
        openChat()
        val error = screen.view<View>(R.id.componentConnectionError)
        t.await { error.visibility == View.VISIBLE }
        assertFalse(list.isShown)

        t.click(screen.view(R.id.buttonRetry))
        t.await { list.adapter?.itemCount == 21 }
        assertEquals(View.GONE, error.visibility)
        assertTrue(list.isShown)
    }
}
