/*
 * A mutable holder that the profile form fills field by field; every field starts null, meaning
 * not entered.
 */
package profile

import java.util.Date

/** The profile data a form collects before sending it. */
class ProfileForm {
    var name: String? = null
    var phone: String? = null
    var email: String? = null
    /** 1 male, 2 female; null or 0 when not chosen. */
    var gender: Int? = null
    var birthday: Date? = null
}
