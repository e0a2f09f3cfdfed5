package response

/**
 * Where the app waits for the sign-in code over a socket.
 */
data class SocketAuthResponse(
    val url: String? = null,
    val token: String? = null
)
