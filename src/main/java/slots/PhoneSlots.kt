/*
 * The slot pattern is read from AppLocaleProvider once, when the object is first used.
 */
package slots

import util.AppLocaleProvider

/** Slots of the numbers the app shows: each '_' takes a digit. */
object PhoneSlots {
    val NUMBER: String = AppLocaleProvider.phoneSlots()
}
