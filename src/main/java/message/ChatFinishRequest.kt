package message

data class ChatFinishRequest(
    val chatId: Int
)
