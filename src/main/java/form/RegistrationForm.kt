package form

/** The profile's fields as the edit screen shows them: gender 1 (male), 2 (female) or unset. */
data class RegistrationForm(
    val phone: String? = null,
    val name: String? = null,
    val email: String? = null,
    val notificationsEnabled: Boolean? = null,
    val mailingEnabled: Boolean? = null,
    val gender: Int? = null
)
