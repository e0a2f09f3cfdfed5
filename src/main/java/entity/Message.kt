/*
 * Built from a network message. Its key follows the id, so id 42 gives chat_message_42, and the
 * other fields are copied as they are.
 */
package entity

import response.MessagesResponse

/**
 * A message of the support chat, the customer's or the operator's; timestamp in epoch
 * milliseconds.
 */
data class Message(
    val id: Int,
    val text: String?,
    val timestamp: Long,
    val isRead: Boolean,
    val isOperator: Boolean,
    val image: String?,
    val isVotable: Boolean
) {
    /** The key its push notification was posted under. */
    fun key(): String = "chat_message_$id"

    companion object {
        /**
         * A message without a date gets timestamp 0.
         */
        fun from(message: MessagesResponse.Message) = Message(
            message.id, message.text, message.date?.time ?: 0L, message.isRead, message.isOperator,
            message.image, message.isVotable
        )
    }
}
