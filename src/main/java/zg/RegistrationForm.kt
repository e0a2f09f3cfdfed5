/*
 * A mutable holder filled field by field; every field stays null until it is set.
 */
package zg

import java.util.Date

/** What the bonus card form (the older screen) collects before sending it. */
class RegistrationForm {
    var email: String? = null
    var phone: String? = null
    var name: String? = null
    var birthDate: Date? = null
}
