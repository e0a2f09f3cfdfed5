/*
 * Saves an edited address and reports whether the backend stored it.
 */
package ng

import io.reactivex.Single
import javax.inject.Inject
import model.Address
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** Stores an edited saved address; true when the backend stored it. */
class UpdateUserAddressUseCase @Inject constructor(private val api: ApiMethods) :
    UseCase<Boolean, UpdateUserAddressUseCase.Params>() {

    data class Params(val address: Address)

    /**
     * Null params throw when the use case is built. Only the success flag is kept.
     */
    override fun buildUseCase(params: Params?): Single<Boolean> =
        api.updateUserAddress(params!!.address).map { it.success }
}
