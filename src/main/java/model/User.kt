package model

import java.util.Date

/** The user as a form shows it: gender 1 (male), 2 (female), 0 or null (unset). */
data class User(
    val name: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val gender: Int? = null,
    val birthday: Birthday? = null
) {
    /** The birthday, and whether the user may still change it. */
    data class Birthday(val date: Date?, val editable: Boolean)
}
