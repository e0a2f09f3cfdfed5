package navigation

/** The app's router, under the name many screens use. */
typealias AddressesRouter = Router
