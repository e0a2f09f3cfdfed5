package response

import model.Profile

/**
 * The answer to a sign-in: the session token and the profile.
 */
data class AuthResponse(
    val token: String? = null,
    val profile: Profile? = null
)
