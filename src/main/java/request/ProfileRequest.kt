/*
 * Profile update body: every field is optional and null by default; birthday and gender are
 * strings.
 */
package request

data class ProfileRequest(
    val name: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val birthday: String? = null,
    val gender: String? = null,
    val newsletter: Boolean? = null,
    val smsNotifications: Boolean? = null
)
