/*
 * Email check where null or blank fails before pattern matching.
 */
package validation

import android.util.Patterns

object Validator {
    fun isValidEmail(email: String?): Boolean = !email.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
