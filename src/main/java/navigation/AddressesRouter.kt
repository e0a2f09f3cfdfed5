package navigation

/** The router under the name the address and account screens use. */
typealias AddressesRouter = Router
