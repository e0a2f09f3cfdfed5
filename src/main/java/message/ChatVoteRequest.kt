package message

data class ChatVoteRequest(
    val chatId: Int,
    val score: Int
)
