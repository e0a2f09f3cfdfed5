/*
 * Each case is one shared object, so match it with is or ==.
 */
package eh

/** What keeps an address from being saved or confirmed: it is empty, or its flat or its house is. */
abstract class AddressesEvent {
    object Empty : AddressesEvent()

    object FlatError : AddressesEvent()

    object HouseError : AddressesEvent()
}
