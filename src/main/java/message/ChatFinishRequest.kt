package message

/** The customer's answer to "is your question solved": finish true closes the chat. */
data class ChatFinishRequest(
    val chatId: Int,
    val finish: Boolean
)
