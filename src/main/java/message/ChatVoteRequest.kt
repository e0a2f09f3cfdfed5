package message

/** A vote for an operator's answer in the chat. */
data class ChatVoteRequest(
    val chatId: Int,
    val messageId: Int
)
