// The shop backend replacement: saving the customer's profile, the saved cards (the default one,
// deleting), editing and removing saved addresses, the orders list, the info pages' list and the
// support chat.
package backend

import message.ChatFinishRequest
import message.ChatMessageRequest
import message.ChatVoteRequest
import model.Address
import request.CardRequest
import request.DeleteAddressRequest
import request.ProfileRequest
import response.AddressesResponse
import response.AuthResponse
import response.BaseResponse
import response.CardsResponse
import response.ChatResponse
import response.OrdersResponse
import java.text.SimpleDateFormat
import java.util.Locale

object ProfileRoutes {

    private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
    private val BIRTHDAY = Regex("\\d{4}-\\d{2}-\\d{2}")

    private fun unauthorized() = ShopBackend.Reply(401, mapOf("error" to "not signed in"))

    private fun notFound(what: String) = ShopBackend.Reply(404, mapOf("error" to "$what not found"))

    private fun invalid(what: String) = ShopBackend.Reply(422, mapOf("error" to what))

    fun register(backend: ShopBackend) = with(backend) {

        /** The signed-in customer's session token, or null when the backend knows no such session. */
        fun ShopBackend.Call.token(): String? =
            header("Authorization")?.removePrefix("Bearer ")?.takeIf { it in state.users }

        fun chatResponse(chat: ShopState.SupportChat) = ChatResponse(
            chat.chatId.takeIf { chat.status == "opened" }, chat.status ?: "none",
            state.supportOperator.name, state.supportOperator.avatar
        )

        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US)

        /** The birthday is set once, then fixed. */
        route("POST", "user/profile") { call ->
            val token = call.token() ?: return@route unauthorized()
            val request = call.body(ProfileRequest::class.java)
            val user = state.users.getValue(token)
            if (request.name.isNullOrBlank()) return@route invalid("name required")
            if (request.email == null || !EMAIL.matches(request.email!!)) return@route invalid("invalid email")
            if (request.birthday != null && !BIRTHDAY.matches(request.birthday!!)) return@route invalid("invalid birthday")
            if (user.birthday != null && request.birthday != day.format(user.birthday!!)) return@route invalid("birthday is fixed")
            user.name = request.name
            user.email = request.email
            user.birthday = request.birthday?.let { day.parse(it) }
            user.gender = request.gender?.toIntOrNull() ?: user.gender
            user.newsletter = request.newsletter ?: user.newsletter
            user.smsNotifications = request.smsNotifications ?: user.smsNotifications
            AuthResponse(token, BonusRoutes.profile(state, user))
        }

        fun cardsOf(user: ShopState.User) = CardsResponse(user.cards.map {
            CardsResponse.Card(it.id, it.name, it.type.name, it.isSelected)
        })

        route("POST", "user/setDefaultCardId") { call ->
            val user = state.users[call.token() ?: return@route unauthorized()]!!
            val id = call.body(CardRequest::class.java).cardId
            if (user.cards.none { it.id == id }) return@route notFound("card")
            user.cards.forEach { it.isSelected = it.id == id }
            cardsOf(user)
        }

        route("POST", "user/deleteCardToken") { call ->
            val user = state.users[call.token() ?: return@route unauthorized()]!!
            val id = call.body(CardRequest::class.java).cardId
            if (!user.cards.removeAll { it.id == id }) return@route notFound("card")
            cardsOf(user)
        }

        route("POST", "address/edit") { call ->
            val token = call.token() ?: return@route unauthorized()
            val edited = call.body(Address::class.java)
            val list = state.savedAddresses[token] ?: return@route notFound("address")
            val index = list.indexOfFirst { it.id == edited.id }
            if (index < 0) return@route notFound("address")
            if (edited.house.isNullOrBlank()) return@route invalid("house required")
            list[index] = edited.copy(userId = list[index].userId, cityId = list[index].cityId, title = list[index].title)
            BaseResponse(success = true)
        }

        route("POST", "address/delete") { call ->
            val token = call.token() ?: return@route unauthorized()
            val id = call.body(DeleteAddressRequest::class.java).id
            BaseResponse(success = state.savedAddresses[token]?.removeAll { it.id == id } == true)
        }

        route("GET", "info/pages") { _ -> state.infoPages }

        route("GET", "chat/getOpenedChat") { call ->
            val token = call.token() ?: return@route unauthorized()
            chatResponse(state.chatOf(token))
        }

        /** A new chat is greeted by the operator; an open one is answered as it is. */
        route("POST", "chat/start") { call ->
            val token = call.token() ?: return@route unauthorized()
            val chat = state.chatOf(token)
            if (chat.status != "opened") {
                chat.chatId = state.nextId()
                chat.status = "opened"
                val operator = state.supportOperator.name
                state.addMessage(token, "Здравствуйте! Меня зовут $operator. Чем могу помочь?", isOperator = true, isVotable = false)
            }
            chatResponse(chat)
        }

        fun openChat(token: String, chatId: Int): ShopState.SupportChat? =
            state.chatOf(token).takeIf { it.chatId == chatId && it.status == "opened" }

        route("POST", "chat/sendMessage") { call ->
            val token = call.token() ?: return@route unauthorized()
            val request = call.body(ChatMessageRequest::class.java)
            openChat(token, request.chatId) ?: return@route notFound("open chat")
            if (request.text.isBlank()) return@route invalid("empty message")
            state.addMessage(token, request.text, isOperator = false)
            BaseResponse(success = true)
        }

        /** A multipart body: the chat's id as JSON in "chat_info", the picture in "file". */
        route("POST", "chat/sendFile") { call ->
            val token = call.token() ?: return@route unauthorized()
            val parts = multipart(call)
            val chatId = parts["chat_info"]?.let { Regex("\"chatId\"\\s*:\\s*(\\d+)").find(it)?.groupValues?.get(1)?.toInt() }
                ?: return@route invalid("chat_info required")
            openChat(token, chatId) ?: return@route notFound("open chat")
            val file = parts["file"]?.takeIf { it.isNotEmpty() } ?: return@route invalid("file required")
            val message = state.addMessage(token, null, isOperator = false, image = "${url}chat/file/${state.nextId()}")
            state.chatFiles[message.id] = file.toByteArray(Charsets.ISO_8859_1).size
            BaseResponse(success = true)
        }

        route("POST", "chat/vote") { call ->
            val token = call.token() ?: return@route unauthorized()
            val request = call.body(ChatVoteRequest::class.java)
            val chat = openChat(token, request.chatId) ?: return@route notFound("open chat")
            val index = chat.messages.indexOfFirst { it.id == request.messageId && it.isVotable }
            if (index < 0) return@route notFound("answer to vote for")
            chat.messages[index] = chat.messages[index].copy(isVotable = false)
            chat.votes += request.messageId
            BaseResponse(success = true)
        }

        route("POST", "chat/finish") { call ->
            val token = call.token() ?: return@route unauthorized()
            val request = call.body(ChatFinishRequest::class.java)
            val chat = openChat(token, request.chatId) ?: return@route notFound("open chat")
            if (request.finish) chat.status = "finished"
            BaseResponse(success = true)
        }
    }

    /** The parts of a multipart/form-data body by name, each read as ISO-8859-1 text. */
    private fun multipart(call: ShopBackend.Call): Map<String, String> {
        val boundary = call.header("Content-Type")?.substringAfter("boundary=", "")?.trim('"') ?: return emptyMap()
        val body = String(call.bodyBytes, Charsets.ISO_8859_1)
        return body.split("--$boundary").mapNotNull { part ->
            val name = Regex("name=\"([^\"]+)\"").find(part.substringBefore("\r\n\r\n"))?.groupValues?.get(1) ?: return@mapNotNull null
            name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        }.toMap()
    }
}
