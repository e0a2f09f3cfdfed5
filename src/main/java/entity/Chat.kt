/*
 * A chat's state, derived from its id, status and error.
 */
package entity

import response.ChatResponse

/**
 * The state of the support chat: open with an operator, finished or not started (cleared), or
 * failed to load (error).
 */
data class Chat(
    val id: Int? = null,
    val status: String? = null,
    private val operator: User = User(),
    private val error: String? = null
) {
    /** The operator who answers the chat. */
    data class User(private val name: String = "", private val avatarUrl: String? = null) {
        fun name(): String = name

        fun avatarUrl(): String? = avatarUrl
    }

    /**
     * Open needs both an id and the status "opened". Status "opened" with a null id is not open.
     */
    val isOpened: Boolean get() = id != null && status == STATUS_OPENED

    /** No chat is going on: nothing to finish. */
    fun isCleared(): Boolean = !isOpened && error == null

    fun hasError(): Boolean = error != null

    fun error(): String? = error

    fun user(): User = operator

    companion object {
        const val STATUS_OPENED = "opened"

        /**
         * A missing operator name becomes an empty string, and the error stays null.
         */
        fun from(response: ChatResponse) = Chat(
            response.chatId, response.status, User(response.operatorName.orEmpty(), response.operatorAvatar)
        )

        /**
         * Falls back to toString() when the message is null, so the error is never null and
         * hasError() holds.
         */
        fun failed(e: Throwable) = Chat(error = e.message ?: e.toString())
    }
}
