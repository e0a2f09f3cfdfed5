/*
 * Looks up an address's coordinates through the API and emits them as a (latitude, longitude)
 * pair.
 */
package geo

import io.reactivex.Single
import javax.inject.Inject
import model.AddressPoint
import request.GeoCoordinatesRequest
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/**
 * The point of an address: (latitude, longitude).
 */
class GetCoordinatesUseCase @Inject constructor(private val api: ApiMethods) : UseCase<Pair<Double, Double>, GetCoordinatesUseCase.Params>() {

    data class Params(val cityId: Int, val address: AddressPoint)

    override fun buildUseCase(params: Params?): Single<Pair<Double, Double>> {
        val query = params ?: return Single.error(IllegalArgumentException("no address"))
        /**
         * A positive cityId in params wins; otherwise the address's own cityId is sent.
         */
        return api.getCoordinates(GeoCoordinatesRequest(query.cityId.takeIf { it > 0 } ?: query.address.cityId, query.address.addressLine()))
            .map { response ->
                val latitude = response.latitude ?: throw IllegalStateException("address not found")
                val longitude = response.longitude ?: throw IllegalStateException("address not found")
                latitude to longitude
            }
    }
}
