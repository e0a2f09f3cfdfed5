// The shop backend replacement: the customer's profile, saved addresses, orders list, restaurants,
// info pages and support chat.
package backend

import message.ChatFinishRequest
import message.ChatMessageRequest
import message.ChatVoteRequest
import model.Address
import request.DeleteAddressRequest
import request.ProfileRequest
import response.AddressesResponse
import response.AuthResponse
import response.BaseResponse
import response.ChatResponse
import response.DepartmentsResponse
import response.MessagesResponse
import response.OrdersResponse

object ProfileRoutes {

    private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
    private val BIRTHDAY = Regex("\\d{4}-\\d{2}-\\d{2}")

    private fun unauthorized() = ShopBackend.Reply(401, mapOf("error" to "not signed in"))

    private fun notFound(what: String) = ShopBackend.Reply(404, mapOf("error" to "$what not found"))

    private fun invalid(what: String) = ShopBackend.Reply(422, mapOf("error" to what))

    fun register(backend: ShopBackend) = with(backend) {

        /** The signed-in customer's id, or null. */
        fun ShopBackend.Call.userId(): Int? =
            header("Authorization")?.removePrefix("Bearer ")?.let { state.sessions[it] }

        fun chatResponse(chat: ShopState.SupportChat) = ChatResponse(
            chat.chatId.takeIf { chat.status == "opened" }, chat.status ?: "none",
            state.data.supportOperator.name, state.data.supportOperator.avatar
        )

        /** The birthday is set once, then fixed. */
        fun profile(userId: Int) = state.users.getValue(userId).let { it.copy(isBirthdayEditable = it.birthday == null) }

        route("GET", "user/profile") { call ->
            val userId = call.userId() ?: return@route unauthorized()
            profile(userId)
        }

        route("POST", "user/profile") { call ->
            val userId = call.userId() ?: return@route unauthorized()
            val request = call.body(ProfileRequest::class.java)
            val user = state.users.getValue(userId)
            if (request.name.isNullOrBlank()) return@route invalid("name required")
            if (request.email == null || !EMAIL.matches(request.email!!)) return@route invalid("invalid email")
            if (request.birthday != null && !BIRTHDAY.matches(request.birthday!!)) return@route invalid("invalid birthday")
            if (user.birthday != null && request.birthday != user.birthday) return@route invalid("birthday is fixed")
            state.users[userId] = user.copy(
                name = request.name, email = request.email, birthday = request.birthday,
                gender = request.gender ?: user.gender,
                newsletter = request.newsletter ?: user.newsletter,
                smsNotifications = request.smsNotifications ?: user.smsNotifications
            )
            AuthResponse(call.header("Authorization")?.removePrefix("Bearer "), profile(userId))
        }

        route("GET", "address") { call ->
            val userId = call.userId() ?: return@route unauthorized()
            val cityId = call.query["city_id"]?.toInt()
            val all = state.addresses[userId].orEmpty().filter { cityId == null || it.cityId == cityId }
            AddressesResponse(call.query["limit"]?.toInt()?.let { all.take(it) } ?: all)
        }

        route("POST", "address/edit") { call ->
            val userId = call.userId() ?: return@route unauthorized()
            val edited = call.body(Address::class.java)
            val list = state.addresses[userId] ?: return@route notFound("address")
            val index = list.indexOfFirst { it.id == edited.id }
            if (index < 0) return@route notFound("address")
            if (edited.house.isNullOrBlank()) return@route invalid("house required")
            list[index] = edited.copy(userId = userId, cityId = list[index].cityId, title = list[index].title)
            BaseResponse(success = true)
        }

        route("POST", "address/delete") { call ->
            val userId = call.userId() ?: return@route unauthorized()
            val id = call.body(DeleteAddressRequest::class.java).id
            BaseResponse(success = state.addresses[userId]?.removeAll { it.id == id } == true)
        }

        route("GET", "orders/list") { call ->
            val userId = call.userId() ?: return@route unauthorized()
            val all = state.orders[userId].orEmpty()
                .filter { call.query["with_cancelled"] == "true" || !it.isCancelled }
                .sortedByDescending { it.id }
            val offset = call.query["offset"]?.toInt() ?: 0
            val max = call.query["max_records"]?.toInt() ?: all.size
            OrdersResponse(all.drop(offset).take(max), all.size)
        }

        route("GET", "cities/departments") { _ ->
            DepartmentsResponse(state.data.departments.filter { it.isActive })
        }

        route("GET", "info/pages") { _ -> state.data.infoPages }

        route("GET", "info/page/{id}") { call ->
            state.data.infoPages.firstOrNull { it.id == call.pathParams["id"]?.toIntOrNull() } ?: notFound("page")
        }

        route("GET", "user/getMessages") { call ->
            val userId = call.userId() ?: return@route unauthorized()
            val newestFirst = state.chatOf(userId).messages.reversed()
            val offset = call.query["offset"]?.toInt() ?: 0
            val max = call.query["max_records"]?.toInt() ?: newestFirst.size
            MessagesResponse(newestFirst.drop(offset).take(max), newestFirst.size)
        }

        route("GET", "chat/getOpenedChat") { call ->
            val userId = call.userId() ?: return@route unauthorized()
            chatResponse(state.chatOf(userId))
        }

        /** A new chat is greeted by the operator; an open one is answered as it is. */
        route("POST", "chat/start") { call ->
            val userId = call.userId() ?: return@route unauthorized()
            val chat = state.chatOf(userId)
            if (chat.status != "opened") {
                chat.chatId = state.nextId()
                chat.status = "opened"
                val operator = state.data.supportOperator.name
                state.addMessage(userId, "Здравствуйте! Меня зовут $operator. Чем могу помочь?", isOperator = true, isVotable = false)
            }
            chatResponse(chat)
        }

        fun openChat(userId: Int, chatId: Int): ShopState.SupportChat? =
            state.chatOf(userId).takeIf { it.chatId == chatId && it.status == "opened" }

        route("POST", "chat/sendMessage") { call ->
            val userId = call.userId() ?: return@route unauthorized()
            val request = call.body(ChatMessageRequest::class.java)
            openChat(userId, request.chatId) ?: return@route notFound("open chat")
            if (request.text.isBlank()) return@route invalid("empty message")
            state.addMessage(userId, request.text, isOperator = false)
            BaseResponse(success = true)
        }

        /** A multipart body: the chat's id as JSON in "chat_info", the picture in "file". */
        route("POST", "chat/sendFile") { call ->
            val userId = call.userId() ?: return@route unauthorized()
            val parts = multipart(call)
            val chatId = parts["chat_info"]?.let { Regex("\"chatId\"\\s*:\\s*(\\d+)").find(it)?.groupValues?.get(1)?.toInt() }
                ?: return@route invalid("chat_info required")
            openChat(userId, chatId) ?: return@route notFound("open chat")
            val file = parts["file"]?.takeIf { it.isNotEmpty() } ?: return@route invalid("file required")
            val message = state.addMessage(userId, null, isOperator = false, image = "${url}chat/file/${state.nextId()}")
            state.chatFiles[message.id] = file.toByteArray(Charsets.ISO_8859_1).size
            BaseResponse(success = true)
        }

        route("POST", "chat/vote") { call ->
            val userId = call.userId() ?: return@route unauthorized()
            val request = call.body(ChatVoteRequest::class.java)
            val chat = openChat(userId, request.chatId) ?: return@route notFound("open chat")
            val index = chat.messages.indexOfFirst { it.id == request.messageId && it.isVotable }
            if (index < 0) return@route notFound("answer to vote for")
            chat.messages[index] = chat.messages[index].copy(isVotable = false)
            chat.votes += request.messageId
            BaseResponse(success = true)
        }

        route("POST", "chat/finish") { call ->
            val userId = call.userId() ?: return@route unauthorized()
            val request = call.body(ChatFinishRequest::class.java)
            val chat = openChat(userId, request.chatId) ?: return@route notFound("open chat")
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
