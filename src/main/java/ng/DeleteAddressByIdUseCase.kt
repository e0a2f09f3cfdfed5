/*
 * Deletes a saved address by its id.
 */
package ng

import io.reactivex.Single
import javax.inject.Inject
import request.DeleteAddressRequest
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** Removes the saved address with this id; true when the backend removed it. */
class DeleteAddressByIdUseCase @Inject constructor(private val api: ApiMethods) :
    UseCase<Boolean, DeleteAddressByIdUseCase.Params>() {

    /**
     * addressId must not be null: the !! below throws when the use case is built. userId plays no
     * part in the request.
     */
    data class Params(val addressId: Int?, val userId: Int)

    /**
     * Only the response's success flag is returned.
     */
    override fun buildUseCase(params: Params?): Single<Boolean> =
        api.removeAddressById(DeleteAddressRequest(params!!.addressId!!)).map { it.success }
}
