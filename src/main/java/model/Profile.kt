package model

/**
 * The customer's profile.
 */
data class Profile(
    val id: Int? = null,
    val name: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val birthday: String? = null,
    val gender: String? = null
)
