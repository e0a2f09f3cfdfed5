package errors

import model.AddressPoint

/**
 * The point lies outside every delivery zone; deliveryInfo is the address the geocoder found there.
 */
class LocationNotFoundException(val deliveryInfo: AddressPoint) : Exception("address is not in a delivery area")
