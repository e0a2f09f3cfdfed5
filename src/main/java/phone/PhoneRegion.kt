/*
 * A single phone form whose slots are read from AppLocaleProvider when the enum initialises.
 */
package phone

import util.AppLocaleProvider

/** The phone number forms the app knows, by their slots. */
enum class PhoneRegion(val slots: String) {
    DEFAULT(AppLocaleProvider.phoneSlots())
}
