package response

import model.UserInfo

/**
 * The answer to a sign-in: the session token and the profile.
 */
data class AuthResponse(
    val token: String? = null,
    val profile: UserInfo? = null
)
