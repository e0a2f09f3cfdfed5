/*
 * Deletes a saved address and reports whether the backend removed it.
 */
package ng

import io.reactivex.Single
import javax.inject.Inject
import request.DeleteAddressRequest
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** Removes one of the user's saved addresses; true when the backend removed it. */
class DeleteAddressUseCase @Inject constructor(private val api: ApiMethods) :
    UseCase<Boolean, DeleteAddressUseCase.Params>() {

    /**
     * Only addressId reaches the request, and it is required. Null params throw when the use case
     * is built.
     */
    data class Params(val userId: Int?, val addressId: Int)

    override fun buildUseCase(params: Params?): Single<Boolean> =
        api.removeAddressById(DeleteAddressRequest(params!!.addressId)).map { it.success }
}
