/*
 * Resolves coordinates to an address through the API, as an AddressPoint with id 0. When asked, it
 * then queries the delivery price and time at the resolved point and writes them into that same
 * AddressPoint before emitting it.
 */
package geo

import errors.LocationNotFoundException
import io.reactivex.Single
import javax.inject.Inject
import model.DeliveryInfo
import model.AddressPoint
import model.PriceTime
import request.GeoAddressRequest
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/**
 * The address at a point. With withDeliveryInfo the delivery price and time there come along, and a
 * point outside every delivery zone fails with LocationNotFoundException carrying the address.
 */
class GetAddressByLocationUseCase @Inject constructor(private val api: ApiMethods) : UseCase<AddressPoint, GetAddressByLocationUseCase.Params>() {

    data class Params(val latitude: Double, val longitude: Double, val cityId: Int, val withDeliveryInfo: Boolean)

    override fun buildUseCase(params: Params?): Single<AddressPoint> {
        /**
         * Null params fail the Single instead of throwing at build time.
         */
        val point = params ?: return Single.error(IllegalArgumentException("no point"))
        /**
         * A city id of 0 or below is sent as null, leaving the city to the server.
         */
        val address = api.getAddressByCoordinates(GeoAddressRequest(point.latitude, point.longitude, point.cityId.takeIf { it > 0 }))
            .map { AddressPoint(0, it.cityId, null, it.street, it.house, it.latitude ?: point.latitude, it.longitude ?: point.longitude) }
        /**
         * Without delivery info, the address alone is returned and getPriceTime is never called.
         */
        if (!point.withDeliveryInfo) return address
        return address.flatMap { info ->
            api.getPriceTime(info.latitude, info.longitude).map { response ->
                if (!response.inDeliveryArea || response.price == null) throw LocationNotFoundException(info)
                // time is divided by 60, e.g. 1800 becomes 30; a null time stays null.
                val minutes = response.time?.let { it / 60 }
                info.deliveryInfo = DeliveryInfo(response.price.toFloat(), minutes)
                info.priceTime = PriceTime(response.price, minutes, response.timeZone, response.terms, response.tiers)
                info
            }
        }
    }
}
