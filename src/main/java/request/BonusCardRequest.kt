package request

/**
 * Registers a bonus card or adds an existing one to the profile.
 */
data class BonusCardRequest(
    val cardNumber: String? = null,
    val phone: String? = null,
    val name: String? = null,
    val email: String? = null,
    val birthday: String? = null,
    val gender: String? = null
)
