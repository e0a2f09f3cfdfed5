package navigation

typealias AddressesRouter = Router
