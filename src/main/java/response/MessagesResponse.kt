package response

import java.util.Date

/**
 * A page of the customer's messages.
 */
data class MessagesResponse(
    val messages: List<Message> = emptyList(),
    val total: Int = 0
) {

    data class Message(
        val id: Int = 0,
        val title: String? = null,
        val text: String? = null,
        val date: Date? = null,
        val isRead: Boolean = false
    )
}
