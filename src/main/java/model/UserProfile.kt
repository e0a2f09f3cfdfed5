package model

import java.util.Date

/**
 * The user's profile as the edit screen changes it: gender 1 (male), 2 (female) or unset.
 */
data class UserProfile(
    var firstName: String? = null,
    var email: String? = null,
    var phone: String? = null,
    var gender: Int? = null,
    var birthDate: Date? = null,
    var newsletter: Boolean? = null,
    var smsNotifications: Boolean? = null,
    val isBirthDateEditable: Boolean = true,
    val isBirthDateRequired: Boolean = false
)
