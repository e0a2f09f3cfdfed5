package eh

/** What is wrong with the address details the customer confirms. */
enum class AddressesEvent { Empty, FlatError }
