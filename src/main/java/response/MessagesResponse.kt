package response

import java.util.Date

/**
 * A page of the customer's messages, newest first.
 */
data class MessagesResponse(
    val messages: List<Message> = emptyList(),
    val total: Int = 0
) {

    /**
     * A message of the support chat: the customer's or the operator's (isOperator); image is the
     * address of an attached picture; an operator's answer can be voted for once (isVotable).
     */
    data class Message(
        val id: Int = 0,
        val title: String? = null,
        val text: String? = null,
        val date: Date? = null,
        val isRead: Boolean = false,
        val isOperator: Boolean = false,
        val image: String? = null,
        val isVotable: Boolean = false
    )
}
