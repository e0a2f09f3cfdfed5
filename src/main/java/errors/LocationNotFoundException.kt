package errors

import model.DeliveryInfo2

/**
 * The point lies outside every delivery zone; deliveryInfo is the address the geocoder found there.
 */
class LocationNotFoundException(val deliveryInfo: DeliveryInfo2) : Exception("address is not in a delivery area")
