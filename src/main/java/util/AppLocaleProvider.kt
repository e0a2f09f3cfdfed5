/*
 * Checks emails and returns a fixed phone mask with ten digit slots.
 */
package util

import android.util.Patterns

/** What depends on the app's country: the phone number's form and the checks of contacts. */
object AppLocaleProvider {

    /**
     * Null and blank fail before matching, since the matcher cannot take null.
     */
    fun isValidEmail(email: String?): Boolean = !email.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /** The phone number's slots: each '_' takes a digit. */
    fun phoneSlots(): String = PHONE_SLOTS

    private const val PHONE_SLOTS = "+7 (___) ___-__-__"
}
