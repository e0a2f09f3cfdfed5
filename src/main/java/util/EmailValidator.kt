/*
 * Whole-text match against the platform's email pattern; surrounding spaces make it fail.
 */
package util

import android.util.Patterns

object EmailValidator {
    fun isValid(email: CharSequence): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
