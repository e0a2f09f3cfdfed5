/*
 * Queries the delivery price and time for a coordinate pair. It turns an out-of-area answer into
 * LocationNotFoundException.
 */
package geo

import errors.LocationNotFoundException
import io.reactivex.Single
import javax.inject.Inject
import model.DeliveryInfo
import model.AddressPoint
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/**
 * The delivery price and time to a point.
 */
class GetDeliveryInfoByLocationUseCase @Inject constructor(private val api: ApiMethods) : UseCase<DeliveryInfo, GetDeliveryInfoByLocationUseCase.Params>() {

    data class Params(val latitude: Double, val longitude: Double)

    override fun buildUseCase(params: Params?): Single<DeliveryInfo> {
        /**
         * Null params fail the Single rather than throwing.
         */
        val point = params ?: return Single.error(IllegalArgumentException("no point"))
        return api.getPriceTime(point.latitude, point.longitude).map { response ->
            if (!response.inDeliveryArea || response.price == null) {
                // Only the coordinates are known here, so the exception carries a bare
                // AddressPoint built from them.
                throw LocationNotFoundException(AddressPoint(latitude = point.latitude, longitude = point.longitude))
            }
            // time is divided by 60, e.g. 1800 gives 30; a null time stays null.
            DeliveryInfo(response.price.toFloat(), response.time?.let { it / 60 })
        }
    }
}
