/*
 * Loads the user's saved addresses as they come from the backend.
 */
package ng

import io.reactivex.Single
import javax.inject.Inject
import model.Address
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** The user's saved addresses, of a city or all (null), at most limit of them (null: all). */
class GetAddressesUseCase @Inject constructor(private val api: ApiMethods) :
    UseCase<List<Address>, GetAddressesUseCase.Params>() {

    data class Params(val cityId: Int?, val limit: Int?)

    /**
     * Null params send both filters as null, so every address of every city comes back.
     */
    override fun buildUseCase(params: Params?): Single<List<Address>> =
        api.getUserAddresses(params?.cityId, params?.limit).map { it.addresses }
}
