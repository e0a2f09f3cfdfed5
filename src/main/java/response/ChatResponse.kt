package response

/**
 * The support chat that is open for the customer: no chatId when none is; status "opened" or
 * "finished"; the operator who answers it.
 */
data class ChatResponse(
    val chatId: Int? = null,
    val status: String? = null,
    val operatorName: String? = null,
    val operatorAvatar: String? = null
)
