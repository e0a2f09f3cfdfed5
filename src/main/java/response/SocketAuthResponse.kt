package response

/**
 * Where the app waits for the sign-in code over a socket.
 */
data class SocketAuthResponse(
    val url: String? = null,
    val token: String? = null,
    /** Where the user confirms the sign-in: in Telegram, or in WhatsApp (smsLink), each in its app or on the web. */
    val telegramLink: String? = null,
    val telegramWebLink: String? = null,
    val smsLink: String? = null,
    val smsWebLink: String? = null
)
