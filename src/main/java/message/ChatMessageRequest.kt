/*
 * Request body for a text message sent into a chat.
 */
package message

data class ChatMessageRequest(
    val chatId: Int,
    val text: String
)
