/*
 * Loads saved addresses and turns them into map points.
 */
package ng

import io.reactivex.Single
import javax.inject.Inject
import model.AddressPoint
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/**
 * The customer's saved addresses in a city.
 */
class GetUserAddressesUseCase @Inject constructor(private val api: ApiMethods) : UseCase<List<AddressPoint>, GetUserAddressesUseCase.Params>() {

    data class Params(val cityId: Int?, val limit: Int?)

    /**
     * Null params send both filters as null, which gives all the addresses.
     */
    override fun buildUseCase(params: Params?): Single<List<AddressPoint>> =
        api.getUserAddresses(params?.cityId, params?.limit).map { response ->
            response.addresses.map {
                // Missing coordinates become Double.NaN, so callers must check isNaN before
                // placing a point. The third field is always null.
                AddressPoint(
                    it.id, it.cityId, null, it.street, it.house,
                    it.latitude ?: Double.NaN, it.longitude ?: Double.NaN
                )
            }
        }
}
