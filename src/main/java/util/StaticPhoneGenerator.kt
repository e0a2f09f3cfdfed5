/*
 * Returns AppLocaleProvider's mask, so both always give the same string.
 */
package util

/** The phone number's slots, as the phone fields show them. */
object StaticPhoneGenerator {
    fun phoneSlots(): String = AppLocaleProvider.phoneSlots()
}
