// The shop backend replacement's state, in memory.
package backend

import com.google.gson.Gson
import java.util.Date
import java.util.UUID
import model.Address
import model.Order
import model.UserInfo
import response.MessagesResponse

class ShopState {
    /** The seed data: info pages, restaurants, the support operator. */
    val data: ShopData = ShopData.load(Gson())

    /** Push tokens by the installation (Device-Token header) that sent them. */
    val pushTokens = mutableMapOf<String, String>()

    /** Error reports the app sent to mobile-log. */
    val errorLogs = mutableListOf<Map<String, Any?>>()

    /** The customers by id, and the customer each session token (Authorization: Bearer) signs in. */
    val users = mutableMapOf<Int, UserInfo>()
    val sessions = mutableMapOf<String, Int>()

    /** Saved addresses, orders and the support chat of each customer, by user id. */
    val addresses = mutableMapOf<Int, MutableList<Address>>()
    val orders = mutableMapOf<Int, MutableList<Order>>()
    val chats = mutableMapOf<Int, SupportChat>()

    /** Pictures sent to the chat: their size in bytes by the message that carries them. */
    val chatFiles = mutableMapOf<Int, Int>()

    private var nextId = 1

    fun nextId(): Int = nextId++

    /** The customer's support chat: its messages oldest first; chatId is null until one starts. */
    class SupportChat(
        var chatId: Int? = null,
        var status: String? = null,
        val messages: MutableList<MessagesResponse.Message> = mutableListOf(),
        val votes: MutableSet<Int> = mutableSetOf()
    )

    /** Signs a customer in with a phone number, making the customer at the first sign-in. */
    fun signIn(phone: String, name: String? = null): String {
        val user = users.values.firstOrNull { it.phone == phone }
            ?: UserInfo(id = nextId(), phone = phone, name = name).also { users[it.id!!] = it }
        return UUID.randomUUID().toString().also { sessions[it] = user.id!! }
    }

    fun userId(token: String): Int = sessions.getValue(token)

    fun chatOf(userId: Int): SupportChat = chats.getOrPut(userId) { SupportChat() }

    /** A message of the chat, stamped a minute after the one before, so that the order holds. */
    fun addMessage(
        userId: Int, text: String?, isOperator: Boolean, image: String? = null, isVotable: Boolean = isOperator
    ): MessagesResponse.Message {
        val id = nextId()
        val message = MessagesResponse.Message(
            id = id, text = text, date = Date(START + id * 60_000L), isRead = !isOperator, isOperator = isOperator,
            image = image, isVotable = isVotable
        )
        chatOf(userId).messages += message
        return message
    }

    /** The operator answers the customer's chat. */
    fun answer(userId: Int, text: String) = addMessage(userId, text, isOperator = true)

    private companion object {
        const val START = 1_700_000_000_000L
    }
}
