package eh

/** What keeps an address from being saved: its flat or its house is empty. */
abstract class AddressesEvent {
    object FlatError : AddressesEvent()

    object HouseError : AddressesEvent()
}
