package vg

/**
 * Where the user confirms the sign-in in a messenger: each link in the messenger's app, and on the
 * web when no app takes it.
 */
data class AuthLinks(
    val telegramLink: String? = null,
    val telegramWebLink: String? = null,
    val smsLink: String? = null,
    val smsWebLink: String? = null
)
